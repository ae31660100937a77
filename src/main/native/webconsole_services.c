/*
 * The JNI library webconsole_services: the native OS helpers behind
 * com.sun.management.services.common.CCServiceLibrary.
 */
#include <jni.h>
#include <pwd.h>
#include <stdio.h>
#include <string.h>
#include <syslog.h>
#include <termios.h>
#include <unistd.h>
#include <sys/stat.h>

#define PSWD_SIZE 256

/* Returns the user database entry of a name, or NULL where it is unknown. */
static struct passwd *
get_user(JNIEnv *env, jstring username)
{
	const char *name;
	struct passwd *pw;

	if (username == NULL) {
		return (NULL);
	}
	name = (*env)->GetStringUTFChars(env, username, NULL);
	if (name == NULL) {
		return (NULL);
	}
	pw = getpwnam(name);
	(*env)->ReleaseStringUTFChars(env, username, name);
	return (pw);
}

JNIEXPORT void JNICALL
Java_com_sun_management_services_common_CCServiceLibrary_doSyslog(
    JNIEnv *env, jclass cls, jstring message, jstring iden, jint severity)
{
	const char *msg = (*env)->GetStringUTFChars(env, message, NULL);
	const char *id = (*env)->GetStringUTFChars(env, iden, NULL);

	if (msg != NULL && id != NULL) {
		openlog(id, LOG_PID, LOG_USER);
		syslog(severity, "%s", msg);
		closelog();
	}
	if (msg != NULL) {
		(*env)->ReleaseStringUTFChars(env, message, msg);
	}
	if (id != NULL) {
		(*env)->ReleaseStringUTFChars(env, iden, id);
	}
}

JNIEXPORT jint JNICALL
Java_com_sun_management_services_common_CCServiceLibrary_getUid(
    JNIEnv *env, jclass cls, jstring username)
{
	struct passwd *pw = get_user(env, username);

	return (pw == NULL ? -1 : (jint)pw->pw_uid);
}

JNIEXPORT jint JNICALL
Java_com_sun_management_services_common_CCServiceLibrary_getGid(
    JNIEnv *env, jclass cls, jstring username)
{
	struct passwd *pw = get_user(env, username);

	return (pw == NULL ? -1 : (jint)pw->pw_gid);
}

/* Reads one line from the terminal with echo off; NULL without a terminal. */
JNIEXPORT jstring JNICALL
Java_com_sun_management_services_common_CCServiceLibrary_getPswd(
    JNIEnv *env, jclass cls)
{
	char buf[PSWD_SIZE];
	struct termios saved, noecho;
	FILE *tty;
	char *line;

	tty = fopen("/dev/tty", "r+");
	if (tty == NULL) {
		return (NULL);
	}
	if (tcgetattr(fileno(tty), &saved) != 0) {
		fclose(tty);
		return (NULL);
	}
	noecho = saved;
	noecho.c_lflag &= ~ECHO;
	tcsetattr(fileno(tty), TCSAFLUSH, &noecho);
	line = fgets(buf, sizeof (buf), tty);
	tcsetattr(fileno(tty), TCSAFLUSH, &saved);
	fputc('\n', tty);
	fclose(tty);
	if (line == NULL) {
		return (NULL);
	}
	buf[strcspn(buf, "\n")] = '\0';
	return ((*env)->NewStringUTF(env, buf));
}

JNIEXPORT jint JNICALL
Java_com_sun_management_services_common_CCServiceLibrary_makeExecutable(
    JNIEnv *env, jclass cls, jstring filepath)
{
	const char *path;
	struct stat st;
	int rc = -1;

	if (filepath == NULL) {
		return (-1);
	}
	path = (*env)->GetStringUTFChars(env, filepath, NULL);
	if (path == NULL) {
		return (-1);
	}
	if (stat(path, &st) == 0 &&
	    chmod(path, st.st_mode | S_IXUSR | S_IXGRP | S_IXOTH) == 0) {
		rc = 0;
	}
	(*env)->ReleaseStringUTFChars(env, filepath, path);
	return (rc);
}

JNIEXPORT jint JNICALL
Java_com_sun_management_services_common_CCServiceLibrary_makePrivate(
    JNIEnv *env, jclass cls, jstring filepath, jstring username,
    jint writable)
{
	struct passwd *pw = get_user(env, username);
	const char *path;
	int rc = -1;

	if (pw == NULL || filepath == NULL) {
		return (-1);
	}
	path = (*env)->GetStringUTFChars(env, filepath, NULL);
	if (path == NULL) {
		return (-1);
	}
	if (chown(path, pw->pw_uid, pw->pw_gid) == 0 &&
	    chmod(path, writable == 1 ? 0600 : 0400) == 0) {
		rc = 0;
	}
	(*env)->ReleaseStringUTFChars(env, filepath, path);
	return (rc);
}

JNIEXPORT jint JNICALL
Java_com_sun_management_services_common_CCServiceLibrary_isAdmin(
    JNIEnv *env, jclass cls)
{
	return (geteuid() == 0 ? 0 : 1);
}
