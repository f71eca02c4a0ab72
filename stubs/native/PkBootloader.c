/*
 * Stand-in for the native firmware-update library PkBootloader (com.bravetra.lib.bl.Bootloader).
 * A .pkb file: bytes 0-31 header (byte 2 = force-install code: bit 0 allows an older firmware,
 * bit 1 the same one; the other bytes are unused), bytes 32-287 metadata (0-5 = product high,
 * product low, hardware type, firmware type, communication version, software version; the rest
 * unused), then the payload. No device is flashed here: updateDragonSoftware reads the file and
 * works through the payload in 256-byte steps of 20 ms each, counted by getTotalOpCount /
 * getAktOpCount. Failure codes (returned, and kept in getErrGlobal): -1 = file not opened,
 * -2 = file shorter than header and metadata, -3 = read failed, -4 = bad arguments;
 * getErrLocal = errno of the failing call, getErrDataCount = file bytes read, getErrData0 = the
 * step reached.
 */
#include <jni.h>
#include <errno.h>
#include <stdio.h>
#include <stdlib.h>
#include <time.h>
#include "jpath.h"

#define HEADER_LEN 32
#define META_LEN 256
#define STEP_LEN 256

static volatile jint totalOps, aktOps, errGlobal, errLocal, errDataCount, errData0;

static jint fail(jint code, int err)
{
	errGlobal = code;
	errLocal = err;
	errData0 = aktOps;
	return code;
}

/* Reads the whole file into *buf (malloc'ed) and its size into *size; 0 or a failure code. */
static jint load(JNIEnv *env, jcharArray fileName, jint len, unsigned char **buf, long *size)
{
	errGlobal = errLocal = errDataCount = errData0 = 0;
	char *path = jpath_to_utf8(env, fileName, len);
	if (!path)
		return fail(-4, 0);
	FILE *f = fopen(path, "rb");
	free(path);
	if (!f)
		return fail(-1, errno);
	*size = fseek(f, 0, SEEK_END) == 0 ? ftell(f) : -1;
	if (*size < 0 || fseek(f, 0, SEEK_SET) != 0) {
		fclose(f);
		return fail(-3, errno);
	}
	*buf = malloc(*size + 1);
	errDataCount = *buf ? (jint) fread(*buf, 1, *size, f) : 0;
	int err = errno;
	fclose(f);
	if (errDataCount != *size)
		return free(*buf), fail(-3, err);
	if (*size < HEADER_LEN + META_LEN)
		return free(*buf), fail(-2, 0);
	return 0;
}

static void copyOut(JNIEnv *env, jbyteArray to, const unsigned char *from, jsize len)
{
	if (!to)
		return;
	jsize n = (*env)->GetArrayLength(env, to);
	(*env)->SetByteArrayRegion(env, to, 0, n < len ? n : len, (const jbyte *) from);
}

JNIEXPORT jint JNICALL Java_com_bravetra_lib_bl_Bootloader_getMetaDataAndHeader(JNIEnv *env, jclass cls,
		jcharArray fileName, jint len, jbyteArray metaData, jbyteArray textHeader)
{
	unsigned char *buf;
	long size;
	jint res = load(env, fileName, len, &buf, &size);
	if (res != 0)
		return res;
	copyOut(env, textHeader, buf, HEADER_LEN);
	copyOut(env, metaData, buf + HEADER_LEN, META_LEN);
	free(buf);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_bravetra_lib_bl_Bootloader_updateDragonSoftware(JNIEnv *env, jclass cls,
		jcharArray fileName, jint len)
{
	unsigned char *buf;
	long size;
	totalOps = aktOps = 0;
	jint res = load(env, fileName, len, &buf, &size);
	if (res != 0)
		return res;
	totalOps = (jint) ((size - HEADER_LEN - META_LEN + STEP_LEN - 1) / STEP_LEN);
	struct timespec step = { 0, 20 * 1000000L };
	while (aktOps < totalOps) {
		nanosleep(&step, NULL);
		aktOps = aktOps + 1;
	}
	free(buf);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_bravetra_lib_bl_Bootloader_getTotalOpCount(JNIEnv *env, jclass cls)
{
	return totalOps;
}

JNIEXPORT jint JNICALL Java_com_bravetra_lib_bl_Bootloader_getAktOpCount(JNIEnv *env, jclass cls)
{
	return aktOps;
}

JNIEXPORT jint JNICALL Java_com_bravetra_lib_bl_Bootloader_getErrGlobal(JNIEnv *env, jclass cls)
{
	return errGlobal;
}

JNIEXPORT jint JNICALL Java_com_bravetra_lib_bl_Bootloader_getErrLocal(JNIEnv *env, jclass cls)
{
	return errLocal;
}

JNIEXPORT jint JNICALL Java_com_bravetra_lib_bl_Bootloader_getErrDataCount(JNIEnv *env, jclass cls)
{
	return errDataCount;
}

JNIEXPORT jint JNICALL Java_com_bravetra_lib_bl_Bootloader_getErrData0(JNIEnv *env, jclass cls)
{
	return errData0;
}
