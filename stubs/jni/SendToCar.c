/* Stand-in for the native library libSendToCar behind com.eltenix.lib.SendToCarJNI:
 * a data-over-sound modem (MFSK, one tone per symbol, 16-bit PCM at 48000 Hz).
 * Sound: 0.1 s silence, start marker tone, one tone per character (0-9, A-Z), end tone, 0.1 s silence.
 * Each tone lasts N samples (80 ms) with raised-cosine edges; tone k is at base + k * 75 Hz,
 * base 17500 Hz for HIGH_FREQ_PRESET (0, inaudible) and 1000 Hz for LOW_FREQ_PRESET (1, audible).
 * Characters outside 0-9 and A-Z are left out. The decoder listens to both bands: it slides a
 * window over the stream until the marker tone holds at least a fifth of the window's energy,
 * takes the best-aligned position, then reads one symbol per window by Goertzel until the end
 * tone. One engine: the state is global. */
#include <jni.h>
#include <math.h>
#include <stdlib.h>
#include <string.h>

#define FS 48000.0
#define N 3840		/* samples per symbol */
#define HOP (N / 16)	/* marker search step */
#define RAMP 480	/* raised-cosine edge */
#define PAD 4800	/* silence before and after */
#define DF 75.0
#define END 36		/* symbols 0-35 are the characters, 36 ends, 37 starts */
#define MARK 37
#define MAXLEN 64

static const double BASE[2] = { 17500.0, 1000.0 };
static int encMode;

static int sym(char c) { return c >= '0' && c <= '9' ? c - '0' : c >= 'A' && c <= 'Z' ? c - 'A' + 10 : -1; }

JNIEXPORT void JNICALL Java_com_eltenix_lib_SendToCarJNI_EncSetMode(JNIEnv *env, jobject o, jint preset)
{
	encMode = preset == 1;
}

JNIEXPORT jshortArray JNICALL Java_com_eltenix_lib_SendToCarJNI_EncEncode(JNIEnv *env, jobject o, jstring src)
{
	const char *s = (*env)->GetStringUTFChars(env, src, NULL);
	int syms[MAXLEN + 2], n = 0, i, j;
	syms[n++] = MARK;
	for (i = 0; s[i] && n <= MAXLEN; i++)
		if (sym(s[i]) >= 0) syms[n++] = sym(s[i]);
	syms[n++] = END;
	(*env)->ReleaseStringUTFChars(env, src, s);

	int len = 2 * PAD + n * N;
	short *pcm = calloc(len, sizeof(short));
	for (i = 0; i < n; i++) {
		double w = 2 * M_PI * (BASE[encMode] + syms[i] * DF) / FS;
		for (j = 0; j < N; j++) {
			int e = j < N - 1 - j ? j : N - 1 - j;
			double g = e < RAMP ? 0.5 - 0.5 * cos(M_PI * e / RAMP) : 1.0;
			pcm[PAD + i * N + j] = (short)(26000.0 * g * sin(w * j));
		}
	}
	jshortArray out = (*env)->NewShortArray(env, len);
	(*env)->SetShortArrayRegion(env, out, 0, len, pcm);
	free(pcm);
	return out;
}

/* decoder: buf holds the unread stream; pos is the start of the next window */
static short *buf;
static int cap, len, pos, synced, band, bestPos, msgLen;
static double best;
static char msg[MAXLEN + 1], result[MAXLEN + 1];

/* share of the window's energy held by the tone f (1 for a pure tone filling the window) */
static double share(const short *x, double f, double energy)
{
	double c = 2 * cos(2 * M_PI * f / FS), s0, s1 = 0, s2 = 0;
	for (int i = 0; i < N; i++) { s0 = x[i] + c * s1 - s2; s2 = s1; s1 = s0; }
	return 2 * (s1 * s1 + s2 * s2 - c * s1 * s2) / (N * energy);
}

JNIEXPORT void JNICALL Java_com_eltenix_lib_SendToCarJNI_DecInit(JNIEnv *env, jobject o)
{
	len = pos = synced = msgLen = 0;
	best = 0;
}

JNIEXPORT jint JNICALL Java_com_eltenix_lib_SendToCarJNI_DecDecode(JNIEnv *env, jobject o, jshortArray in)
{
	int n = (*env)->GetArrayLength(env, in), done = 0, i, k;
	if (len + n > cap) buf = realloc(buf, (cap = len + n + N) * sizeof(short));
	(*env)->GetShortArrayRegion(env, in, 0, n, buf + len);
	len += n;

	while (!done && pos + N <= len) {
		const short *x = buf + pos;
		double energy = 0;
		for (i = 0; i < N; i++) energy += (double)x[i] * x[i];
		if (!synced) {
			/* slide over the stream; the marker's share peaks where the window covers it exactly */
			if (energy > 100.0 * N)
				for (k = 0; k < 2; k++) {
					double r = share(x, BASE[k] + MARK * DF, energy);
					if (r > 0.2 && r > best) { best = r; bestPos = pos; band = k; }
				}
			if (best > 0 && pos - bestPos >= N / 4) {
				synced = 1;
				msgLen = 0;
				pos = bestPos + N;
				best = 0;
			} else
				pos += HOP;
			continue;
		}
		/* one symbol: the strongest tone of the band */
		int bestK = 0;
		double top = 0;
		for (k = 0; k <= END && energy > 100.0 * N; k++) {
			double r = share(x, BASE[band] + k * DF, energy);
			if (r > top) { top = r; bestK = k; }
		}
		pos += N;
		if (top < 0.05 || (bestK < END && msgLen == MAXLEN))
			synced = 0;	/* lost the signal: search again */
		else if (bestK < END)
			msg[msgLen++] = bestK < 10 ? '0' + bestK : 'A' + bestK - 10;
		else {
			msg[msgLen] = 0;
			strcpy(result, msg);
			synced = 0;
			done = 1;
		}
	}
	/* drop what no window needs again */
	int keep = !synced && best > 0 ? bestPos : pos;
	memmove(buf, buf + keep, (len - keep) * sizeof(short));
	len -= keep;
	pos -= keep;
	bestPos -= keep;
	return done;
}

JNIEXPORT jstring JNICALL Java_com_eltenix_lib_SendToCarJNI_DecGetResult(JNIEnv *env, jobject o)
{
	return (*env)->NewStringUTF(env, result);
}
