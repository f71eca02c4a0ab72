/*
 * Stand-in helper shared by the native stand-ins (BraveTraJFIO, PkBootloader): turns a Java path
 * given as UTF-16 chars plus a length (not NUL terminated) into a UTF-8 C string for fopen.
 */
#ifndef JPATH_H
#define JPATH_H

#include <jni.h>
#include <stdlib.h>

/* Returns a malloc'ed UTF-8 string, or NULL; the caller frees it. */
static char *jpath_to_utf8(JNIEnv *env, jcharArray chars, jint len)
{
	jsize n = chars ? (*env)->GetArrayLength(env, chars) : 0;
	if (len < 0 || len > n)
		return NULL;
	jchar *c = (*env)->GetCharArrayElements(env, chars, NULL);
	char *s = malloc((size_t) len * 3 + 1);
	int o = 0;
	for (jint i = 0; c && s && i < len; i++) {
		unsigned long u = c[i];
		if (u >= 0xD800 && u < 0xDC00 && i + 1 < len && c[i + 1] >= 0xDC00 && c[i + 1] < 0xE000)
			u = 0x10000 + ((u - 0xD800) << 10) + (c[++i] - 0xDC00);
		if (u < 0x80) {
			s[o++] = (char) u;
		} else if (u < 0x800) {
			s[o++] = (char) (0xC0 | u >> 6);
			s[o++] = (char) (0x80 | (u & 0x3F));
		} else if (u < 0x10000) {
			s[o++] = (char) (0xE0 | u >> 12);
			s[o++] = (char) (0x80 | (u >> 6 & 0x3F));
			s[o++] = (char) (0x80 | (u & 0x3F));
		} else {
			s[o++] = (char) (0xF0 | u >> 18);
			s[o++] = (char) (0x80 | (u >> 12 & 0x3F));
			s[o++] = (char) (0x80 | (u >> 6 & 0x3F));
			s[o++] = (char) (0x80 | (u & 0x3F));
		}
	}
	if (c)
		(*env)->ReleaseCharArrayElements(env, chars, c, JNI_ABORT);
	if (s)
		s[o] = 0;
	return s;
}

#endif
