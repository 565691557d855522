/*
 * Native side of cn.melrivio.fyc.util.PatchUtils.patch (libApkPatch.so): applies a bsdiff patch
 * (format "BSDIFF40", as made by bsdiff 4.x) to the installed APK to make the new APK.
 *
 * Patch layout: 32-byte header = "BSDIFF40", control block length, diff block length, new file
 * size (each 8 bytes, sign and magnitude, little endian); then the three blocks, each a bzip2
 * stream. The control block holds triples (add length, copy length, seek): add that many diff
 * bytes to the old bytes at the old position, copy that many extra bytes, move the old position.
 *
 * Returns 0 on success, 1 when the old file or the patch cannot be read, 2 for a bad patch (or
 * no memory for the new file), 3 when the new file cannot be written.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <bzlib.h>

/* Bound on sizes and positions, so that their sums cannot overflow. */
#define LIMIT ((int64_t)1 << 60)

static int64_t offtin(const unsigned char *b)
{
	int64_t y = b[7] & 0x7F;
	int i;
	for (i = 6; i >= 0; i--)
		y = y * 256 + b[i];
	return (b[7] & 0x80) ? -y : y;
}

/* Reads a whole file into memory; NULL on failure. */
static unsigned char *load(const char *path, long *size)
{
	unsigned char *buf = NULL;
	FILE *f = fopen(path, "rb");
	if (f == NULL)
		return NULL;
	if (fseek(f, 0, SEEK_END) == 0 && (*size = ftell(f)) >= 0 && fseek(f, 0, SEEK_SET) == 0
			&& (buf = malloc(*size + 1)) != NULL && fread(buf, 1, *size, f) != (size_t) *size) {
		free(buf);
		buf = NULL;
	}
	fclose(f);
	return buf;
}

/* Takes exactly len bytes from a bzip2 stream; nonzero when it is short or broken. */
static int bzread(bz_stream *s, unsigned char *buf, int64_t len)
{
	while (len > 0) {
		unsigned int n = len > (1 << 30) ? (1 << 30) : (unsigned int) len;
		int r;
		s->next_out = (char *) buf;
		s->avail_out = n;
		/* All input is there, so one call fills the buffer unless the stream ends or is bad. */
		r = BZ2_bzDecompress(s);
		if ((r != BZ_OK && r != BZ_STREAM_END) || s->avail_out != 0)
			return -1;
		buf += n;
		len -= n;
	}
	return 0;
}

static int bspatch(const char *oldPath, const char *newPath, const char *patchPath)
{
	long oldSize, patchSize;
	unsigned char *old = load(oldPath, &oldSize), *patch = load(patchPath, &patchSize), *new = NULL;
	unsigned char buf[24];
	bz_stream s[3];
	int64_t ctrlLen, diffLen, newSize, ctrl[3], oldPos = 0, newPos = 0, i;
	int opened = 0, rc = 1;
	FILE *f;

	memset(s, 0, sizeof s);
	if (old == NULL || patch == NULL)
		goto done;
	rc = 2;
	if (patchSize < 32 || memcmp(patch, "BSDIFF40", 8) != 0)
		goto done;
	ctrlLen = offtin(patch + 8);
	diffLen = offtin(patch + 16);
	newSize = offtin(patch + 24);
	if (ctrlLen < 0 || diffLen < 0 || ctrlLen > patchSize - 32 || diffLen > patchSize - 32 - ctrlLen
			|| newSize < 0 || newSize > LIMIT || (uint64_t) newSize >= SIZE_MAX
			|| (new = malloc(newSize + 1)) == NULL)
		goto done;
	for (; opened < 3; opened++) {
		if (BZ2_bzDecompressInit(&s[opened], 0, 0) != BZ_OK)
			goto done;
	}
	s[0].next_in = (char *) patch + 32;
	s[0].avail_in = ctrlLen;
	s[1].next_in = (char *) patch + 32 + ctrlLen;
	s[1].avail_in = diffLen;
	s[2].next_in = (char *) patch + 32 + ctrlLen + diffLen;
	s[2].avail_in = patchSize - 32 - ctrlLen - diffLen;

	while (newPos < newSize) {
		if (bzread(&s[0], buf, 24))
			goto done;
		for (i = 0; i < 3; i++)
			ctrl[i] = offtin(buf + 8 * i);
		if (ctrl[0] < 0 || ctrl[1] < 0 || ctrl[0] > newSize - newPos
				|| ctrl[1] > newSize - newPos - ctrl[0] || ctrl[2] < -LIMIT || ctrl[2] > LIMIT)
			goto done;
		/* Diff bytes plus the old bytes under them (old bytes out of range count as 0). */
		if (bzread(&s[1], new + newPos, ctrl[0]))
			goto done;
		for (i = 0; i < ctrl[0]; i++) {
			if (oldPos + i >= 0 && oldPos + i < oldSize)
				new[newPos + i] += old[oldPos + i];
		}
		newPos += ctrl[0];
		oldPos += ctrl[0];
		/* Extra bytes copied as they are. */
		if (bzread(&s[2], new + newPos, ctrl[1]))
			goto done;
		newPos += ctrl[1];
		oldPos += ctrl[2];
		if (oldPos < -LIMIT || oldPos > LIMIT)
			goto done;
	}

	rc = 3;
	if ((f = fopen(newPath, "wb")) != NULL) {
		if (fwrite(new, 1, newSize, f) == (size_t) newSize)
			rc = 0;
		if (fclose(f) != 0)
			rc = 3;
	}
done:
	while (opened > 0)
		BZ2_bzDecompressEnd(&s[--opened]);
	free(old);
	free(patch);
	free(new);
	return rc;
}

JNIEXPORT jint JNICALL Java_cn_melrivio_fyc_util_PatchUtils_patch(JNIEnv *env, jclass cls,
		jstring oldFile, jstring newFile, jstring patchFile)
{
	const char *oldPath, *newPath, *patchPath;
	int rc;
	if (oldFile == NULL || newFile == NULL || patchFile == NULL)
		return 1;
	oldPath = (*env)->GetStringUTFChars(env, oldFile, NULL);
	newPath = (*env)->GetStringUTFChars(env, newFile, NULL);
	patchPath = (*env)->GetStringUTFChars(env, patchFile, NULL);
	rc = bspatch(oldPath, newPath, patchPath);
	(*env)->ReleaseStringUTFChars(env, oldFile, oldPath);
	(*env)->ReleaseStringUTFChars(env, newFile, newPath);
	(*env)->ReleaseStringUTFChars(env, patchFile, patchPath);
	return rc;
}
