/*
 * Stand-in for the native library BraveTraJFIO (com.bravetra.lib.fio.PkFileReaderWriter), which
 * reads and writes the .pkd map files. A .pkd file holds the map image as two uppercase ASCII hex
 * digits per byte, nothing else; so the file is twice the image long, as the callers expect.
 * Return codes: 0 = done; -1 = file not opened, -2 = file shorter than the buffer or not hex,
 * -3 = write failed, -4 = bad arguments.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include "jpath.h"

static int hexval(int c)
{
	if (c >= '0' && c <= '9')
		return c - '0';
	if (c >= 'A' && c <= 'F')
		return c - 'A' + 10;
	if (c >= 'a' && c <= 'f')
		return c - 'a' + 10;
	return -1;
}

JNIEXPORT jint JNICALL Java_com_bravetra_lib_fio_PkFileReaderWriter_readDataFromFile(JNIEnv *env, jobject self,
		jcharArray fileName, jint length, jbyteArray data)
{
	char *path = jpath_to_utf8(env, fileName, length);
	if (!path || !data)
		return free(path), -4;
	FILE *f = fopen(path, "rb");
	free(path);
	if (!f)
		return -1;
	jsize n = (*env)->GetArrayLength(env, data);
	jbyte *b = (*env)->GetByteArrayElements(env, data, NULL);
	int res = 0;
	for (jsize i = 0; i < n && res == 0; i++) {
		int hi = hexval(fgetc(f)), lo = hexval(fgetc(f));
		if (hi < 0 || lo < 0)
			res = -2;
		else
			b[i] = (jbyte) (hi << 4 | lo);
	}
	(*env)->ReleaseByteArrayElements(env, data, b, 0);
	fclose(f);
	return res;
}

JNIEXPORT jint JNICALL Java_com_bravetra_lib_fio_PkFileReaderWriter_writeDataToFile(JNIEnv *env, jobject self,
		jcharArray fileName, jint length, jbyteArray data, jint len)
{
	char *path = jpath_to_utf8(env, fileName, length);
	if (!path || !data || len < 0 || len > (*env)->GetArrayLength(env, data))
		return free(path), -4;
	FILE *f = fopen(path, "wb");
	free(path);
	if (!f)
		return -1;
	jbyte *b = (*env)->GetByteArrayElements(env, data, NULL);
	int res = 0;
	for (jint i = 0; i < len && res == 0; i++) {
		if (fprintf(f, "%02X", (unsigned char) b[i]) != 2)
			res = -3;
	}
	(*env)->ReleaseByteArrayElements(env, data, b, JNI_ABORT);
	if (fclose(f) != 0)
		res = -3;
	return res;
}
