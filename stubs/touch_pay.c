/* Stand-in for touch_pay.dll, the tap-to-pay terminal service: it answers each call through the
 * registered callback with code 1000 and never reports a completed payment. */
#include <stddef.h>

typedef void (*JavaCallback)(int actionType, int code, const char *subCode, const char *subMsg,
                             const char *result);

static JavaCallback callback;

void setJavaCallback(JavaCallback cb) { callback = cb; }

static void report(int actionType, const char *result) {
    if (callback) callback(actionType, 1000, NULL, NULL, result);
}

void init(void) { report(0, NULL); }

/* Now waiting for a tap. */
int startABCPService(const char *amount) {
    report(2, amount);
    return 0;
}

void stopABCPService(void) { report(4, NULL); }
