/*
 * Plain stand-in for the game's native engine: each native method of the Java side logs its name
 * and arguments with android.util.Log, tag "nba2k13". Login signs in when user and password are
 * both non-empty; ShareMessage succeeds when signed in and the message is non-empty.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static int signedIn = 0;

static void logLine(JNIEnv *env, const char *line)
{
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "nba2k13"), (*env)->NewStringUTF(env, line));
}

/* Logs name(arg, ...) and gives how many characters the string argument has, -1 for null */
static int logCall(JNIEnv *env, const char *name, jstring a, jstring b)
{
	char line[512];
	const char *sa = a ? (*env)->GetStringUTFChars(env, a, NULL) : NULL;
	const char *sb = b ? (*env)->GetStringUTFChars(env, b, NULL) : NULL;
	int len = sa ? (int)strlen(sa) : -1;
	if (sb)
		snprintf(line, sizeof line, "%s(%s, %s)", name, sa ? sa : "null", sb);
	else
		snprintf(line, sizeof line, "%s(%s)", name, sa ? sa : "");
	logLine(env, line);
	if (sa)
		(*env)->ReleaseStringUTFChars(env, a, sa);
	if (sb)
		(*env)->ReleaseStringUTFChars(env, b, sb);
	return len;
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	JNIEnv *env;
	if ((*vm)->GetEnv(vm, (void **)&env, JNI_VERSION_1_6) == JNI_OK)
		logLine(env, "engine loaded");
	return JNI_VERSION_1_6;
}

/* AndroidUtility */
JNIEXPORT void JNICALL Java_com_obtelin_nba_AndroidUtility_quitgame(JNIEnv *env, jclass c)
{
	logCall(env, "quitgame", NULL, NULL);
}

JNIEXPORT void JNICALL Java_com_obtelin_nba_AndroidUtility_cancelquit(JNIEnv *env, jclass c)
{
	logCall(env, "cancelquit", NULL, NULL);
}

/* TwitterUtility, LoginDialog, MessageDialog */
JNIEXPORT jboolean JNICALL Java_com_obtelin_nba_TwitterUtility_IsAuthorized(JNIEnv *env, jclass c)
{
	logCall(env, signedIn ? "IsAuthorized -> true" : "IsAuthorized -> false", NULL, NULL);
	return signedIn ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jstring JNICALL Java_com_obtelin_nba_TwitterUtility_GetDefaultMessage(JNIEnv *env, jclass c)
{
	logCall(env, "GetDefaultMessage", NULL, NULL);
	return (*env)->NewStringUTF(env, "Playing a match!");
}

JNIEXPORT jboolean JNICALL Java_com_obtelin_nba_LoginDialog_Login(JNIEnv *env, jclass c, jstring user, jstring password)
{
	int userLen = logCall(env, "Login", user, password);
	int passwordLen = password ? (*env)->GetStringUTFLength(env, password) : 0;
	signedIn = userLen > 0 && passwordLen > 0;
	return signedIn ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_obtelin_nba_LoginDialog_SetFinished(JNIEnv *env, jclass c)
{
	logCall(env, "SetFinished", NULL, NULL);
}

JNIEXPORT void JNICALL Java_com_obtelin_nba_MessageDialog_SetFinished(JNIEnv *env, jclass c)
{
	logCall(env, "SetFinished", NULL, NULL);
}

JNIEXPORT jboolean JNICALL Java_com_obtelin_nba_MessageDialog_ShareMessage(JNIEnv *env, jclass c, jstring message)
{
	int length = logCall(env, "ShareMessage", message, NULL);
	return signedIn && length > 0 ? JNI_TRUE : JNI_FALSE;
}

/* FacebookInstance */
JNIEXPORT void JNICALL Java_com_jalnozo_devtech_NBA2K13_Facebook_FacebookInstance_uploadPhoto(JNIEnv *env, jobject o, jstring message)
{
	logCall(env, "uploadPhoto", message, NULL);
}

/* BluetoothMatch */
JNIEXPORT void JNICALL Java_com_obtelin_nba_bluetooth_BluetoothMatch_finishDeviceListActivity(JNIEnv *env, jclass c)
{
	logCall(env, "finishDeviceListActivity", NULL, NULL);
}

JNIEXPORT void JNICALL Java_com_obtelin_nba_bluetooth_BluetoothMatch_onBluetoothConnected(JNIEnv *env, jclass c)
{
	logCall(env, "onBluetoothConnected", NULL, NULL);
}

JNIEXPORT void JNICALL Java_com_obtelin_nba_bluetooth_BluetoothMatch_onBluetoothConnectLost(JNIEnv *env, jclass c)
{
	logCall(env, "onBluetoothConnectLost", NULL, NULL);
}

JNIEXPORT void JNICALL Java_com_obtelin_nba_bluetooth_BluetoothMatch_setSelfDeviceName(JNIEnv *env, jclass c, jstring name)
{
	logCall(env, "setSelfDeviceName", name, NULL);
}

JNIEXPORT void JNICALL Java_com_obtelin_nba_bluetooth_BluetoothMatch_setConnectedDeviceName(JNIEnv *env, jclass c, jstring name)
{
	logCall(env, "setConnectedDeviceName", name, NULL);
}
