/*
 * native-lib: the ECG routines the app calls through JNI.
 *  - VitalTrackServerSocketCommunication.intFromJNI: baseline removal of the 8 live channels.
 *  - HelloJni.heartRateFromJNI: R-peak heart rate of a saved .bin capture, with a result text.
 *  - com.example.MainActivity.intFromJNI: element-wise combination of two int arrays.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define CHANNELS 8
#define SAMPLE_RATE 500
#define FRAME_BYTES 18
#define SAMPLE_OFFSET 3000

/*
 * Live filter: a first-order high-pass (DC blocker) per channel, y[n] = x[n] - x[n-1] + a*y[n-1],
 * with a = 0.995, a corner near 0.4 Hz at 500 samples a second. It removes the electrode offset
 * and the slow baseline wander while keeping the QRS and T waves. State survives between frames.
 */
static const double HP_A = 0.995;
static double prev_in[CHANNELS];
static double prev_out[CHANNELS];
static int primed = 0;

JNIEXPORT jint JNICALL
Java_elletix_vitaltrack_VitalTrackServerSocketCommunication_intFromJNI(JNIEnv *env, jobject thiz,
        jintArray in, jintArray out, jint sizeIn, jint sizeOut, jint devicetype)
{
    (void) thiz;
    if (devicetype == 1) {
        /* a new connection: forget the previous device's signal */
        memset(prev_in, 0, sizeof(prev_in));
        memset(prev_out, 0, sizeof(prev_out));
        primed = 0;
        return 0;
    }
    jsize lenIn = (*env)->GetArrayLength(env, in);
    jsize lenOut = (*env)->GetArrayLength(env, out);
    int n = CHANNELS;
    if (sizeIn < n) n = sizeIn;
    if (sizeOut < n) n = sizeOut;
    if (lenIn < n) n = lenIn;
    if (lenOut < n) n = lenOut;
    if (n <= 0)
        return 0;

    jint x[CHANNELS], y[CHANNELS];
    (*env)->GetIntArrayRegion(env, in, 0, n, x);
    for (int c = 0; c < n; c++) {
        if (!primed) {
            /* the first frame sets the baseline, so the trace starts at 0 */
            prev_in[c] = x[c];
            prev_out[c] = 0;
        }
        double v = x[c] - prev_in[c] + HP_A * prev_out[c];
        prev_in[c] = x[c];
        prev_out[c] = v;
        y[c] = (jint) (v < 0 ? v - 0.5 : v + 0.5);
    }
    primed = 1;
    (*env)->SetIntArrayRegion(env, out, 0, n, y);
    return n;
}

/* Reads lead II (the first channel of each 18-byte frame) of a saved capture; returns the count. */
static int read_lead2(const char *path, int **samples)
{
    FILE *f = fopen(path, "rb");
    if (f == NULL)
        return -1;
    int cap = 5000, count = 0;
    int *s = malloc(sizeof(int) * cap);
    unsigned char frame[FRAME_BYTES];
    while (s != NULL && fread(frame, 1, FRAME_BYTES, f) == FRAME_BYTES) {
        if (frame[0] != 0xF1)
            continue;
        if (count == cap) {
            cap *= 2;
            int *t = realloc(s, sizeof(int) * cap);
            if (t == NULL) {
                free(s);
                s = NULL;
                break;
            }
            s = t;
        }
        s[count++] = (frame[2] & 0x7F) * 128 + (frame[3] & 0x7F) - SAMPLE_OFFSET;
    }
    fclose(f);
    if (s == NULL)
        return -1;
    *samples = s;
    return count;
}

/*
 * R peaks: the baseline (a 0.4 s moving mean) is taken off, the slope is squared and smoothed over
 * 80 ms, and a peak is a maximum of that energy above 40 % of its largest value, at least 250 ms
 * after the previous one. The R peak is the largest deviation of the signal within that window.
 */
static int find_r_peaks(const int *x, int n, int *peaks)
{
    int half = SAMPLE_RATE / 5;      /* 0.2 s each side for the baseline */
    int win = SAMPLE_RATE * 8 / 100; /* 80 ms energy window */
    int refractory = SAMPLE_RATE / 4;
    double *b = malloc(sizeof(double) * n);
    double *e = calloc(n, sizeof(double));
    int count = 0;
    if (b == NULL || e == NULL) {
        free(b);
        free(e);
        return 0;
    }
    double sum = 0;
    int lo = 0, hi = -1;
    for (int i = 0; i < n; i++) {
        int nlo = i - half < 0 ? 0 : i - half;
        int nhi = i + half >= n ? n - 1 : i + half;
        while (hi < nhi) sum += x[++hi];
        while (lo < nlo) sum -= x[lo++];
        b[i] = x[i] - sum / (hi - lo + 1);
    }
    double acc = 0, maxe = 0;
    for (int i = 1; i < n; i++) {
        double d = b[i] - b[i - 1];
        acc += d * d;
        if (i > win) {
            double o = b[i - win] - b[i - win - 1];
            acc -= o * o;
        }
        e[i] = acc;
        if (acc > maxe) maxe = acc;
    }
    double threshold = maxe * 0.4;
    int last = -refractory;
    for (int i = 1; i + 1 < n && maxe > 0; i++) {
        if (e[i] >= threshold && e[i] >= e[i - 1] && e[i] > e[i + 1] && i - last >= refractory) {
            /* the R peak lies in the energy window that ends here */
            int from = i - win < 0 ? 0 : i - win, best = i;
            for (int j = from; j <= i; j++)
                if ((b[j] < 0 ? -b[j] : b[j]) > (b[best] < 0 ? -b[best] : b[best]))
                    best = j;
            peaks[count++] = best;
            last = i;
        }
    }
    free(b);
    free(e);
    return count;
}

JNIEXPORT jint JNICALL
Java_com_example_hellojni_HelloJni_heartRateFromJNI(JNIEnv *env, jobject thiz, jstring filepath, jstring opath)
{
    (void) thiz;
    if (filepath == NULL || opath == NULL)
        return 0;
    const char *path = (*env)->GetStringUTFChars(env, filepath, NULL);
    const char *dir = (*env)->GetStringUTFChars(env, opath, NULL);
    int *x = NULL;
    int n = read_lead2(path, &x);
    int rate = 0, npeaks = 0;
    double meanRR = 0;
    if (n > 0) {
        int *peaks = malloc(sizeof(int) * (n / (SAMPLE_RATE / 4) + 2));
        if (peaks != NULL) {
            npeaks = find_r_peaks(x, n, peaks);
            if (npeaks >= 2) {
                meanRR = (double) (peaks[npeaks - 1] - peaks[0]) / (npeaks - 1);
                rate = (int) (60.0 * SAMPLE_RATE / meanRR + 0.5);
            }
            free(peaks);
        }
    }

    /* <opath>/<file name without extension>Result.txt */
    const char *base = strrchr(path, '/');
    base = base == NULL ? path : base + 1;
    size_t baseLen = strlen(base);
    const char *dot = strrchr(base, '.');
    if (dot != NULL)
        baseLen = (size_t) (dot - base);
    size_t dirLen = strlen(dir);
    char *out = malloc(dirLen + baseLen + 16);
    if (out != NULL) {
        int slash = dirLen > 0 && dir[dirLen - 1] != '/';
        sprintf(out, "%s%s%.*sResult.txt", dir, slash ? "/" : "", (int) baseLen, base);
        FILE *f = fopen(out, "w");
        if (f != NULL) {
            fprintf(f, "Lead II analysis\n");
            fprintf(f, "Duration : %.1f s\n", n > 0 ? (double) n / SAMPLE_RATE : 0.0);
            fprintf(f, "R peaks : %d\n", npeaks);
            if (rate > 0) {
                fprintf(f, "Mean RR : %d ms\n", (int) (meanRR * 1000 / SAMPLE_RATE + 0.5));
                fprintf(f, "Heart rate : %d bpm\n", rate);
                fprintf(f, "Rhythm : %s\n", rate < 60 ? "Bradycardia" : rate > 100 ? "Tachycardia" : "Normal rate");
            } else {
                fprintf(f, "Heart rate : not measurable\n");
            }
            fclose(f);
        }
        free(out);
    }
    free(x);
    (*env)->ReleaseStringUTFChars(env, filepath, path);
    (*env)->ReleaseStringUTFChars(env, opath, dir);
    return rate;
}

/*
 * A new array of min(m, n) elements, bounded by both arrays' real lengths: the element-wise sum
 * of arr and img.
 */
JNIEXPORT jintArray JNICALL
Java_com_example_MainActivity_intFromJNI(JNIEnv *env, jobject thiz, jintArray arr, jintArray img, jint m, jint n)
{
    (void) thiz;
    jsize la = arr == NULL ? 0 : (*env)->GetArrayLength(env, arr);
    jsize lb = img == NULL ? 0 : (*env)->GetArrayLength(env, img);
    jsize len = m < n ? m : n;
    if (len > la) len = la;
    if (len > lb) len = lb;
    if (len < 0) len = 0;
    jintArray result = (*env)->NewIntArray(env, len);
    if (result == NULL || len == 0)
        return result;
    jint *a = (*env)->GetIntArrayElements(env, arr, NULL);
    jint *b = (*env)->GetIntArrayElements(env, img, NULL);
    jint *r = malloc(sizeof(jint) * len);
    if (r != NULL) {
        for (jsize i = 0; i < len; i++)
            r[i] = a[i] + b[i];
        (*env)->SetIntArrayRegion(env, result, 0, len, r);
        free(r);
    }
    (*env)->ReleaseIntArrayElements(env, arr, a, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, img, b, JNI_ABORT);
    return result;
}
