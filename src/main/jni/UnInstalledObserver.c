/*
 * Uninstall observer: MainActivity.init(spec, userSerial) starts a watcher process that waits until
 * the app's data directory is removed (the app was uninstalled) and then opens the feedback URL
 * `spec` in the browser with the `am` command, as the given user when a serial is passed.
 * Returns the watcher's process id, or -1 when it can't be started.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

#define APP_DATA_DIR "/data/data/com.example.ottweb"
#define POLL_SECONDS 1

static char *copy_string(JNIEnv *env, jstring value)
{
	const char *chars;
	char *copy;

	if (value == NULL) {
		return NULL;
	}
	chars = (*env)->GetStringUTFChars(env, value, NULL);
	if (chars == NULL) {
		return NULL;
	}
	copy = strdup(chars);
	(*env)->ReleaseStringUTFChars(env, value, chars);
	return copy;
}

static void watch_and_open(const char *url, const char *user_serial)
{
	struct stat st;

	while (stat(APP_DATA_DIR, &st) == 0) {
		sleep(POLL_SECONDS);
	}
	if (user_serial != NULL) {
		execlp("am", "am", "start", "--user", user_serial, "-a", "android.intent.action.VIEW",
		       "-d", url, (char *) NULL);
	} else {
		execlp("am", "am", "start", "-a", "android.intent.action.VIEW", "-d", url, (char *) NULL);
	}
	_exit(1);
}

JNIEXPORT jint JNICALL Java_com_example_ottweb_MainActivity_init(JNIEnv *env, jobject thiz, jstring spec,
		jstring userSerial)
{
	char *url;
	char *user_serial;
	pid_t pid;

	(void) thiz;
	url = copy_string(env, spec);
	if (url == NULL) {
		return -1;
	}
	user_serial = copy_string(env, userSerial);

	pid = fork();
	if (pid == 0) {
		setsid();
		watch_and_open(url, user_serial);
	}
	free(url);
	free(user_serial);
	return pid < 0 ? -1 : (jint) pid;
}
