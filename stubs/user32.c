/* Stand-in for user32.dll's GetForegroundWindow: the X11 window that has the input focus on
 * $DISPLAY, 0 when no display opens. */
#include <X11/Xlib.h>

long GetForegroundWindow(void) {
    Display *display = XOpenDisplay(NULL);
    if (!display) return 0;
    Window focus;
    int revert;
    XGetInputFocus(display, &focus, &revert);
    XCloseDisplay(display);
    return (long) focus;
}
