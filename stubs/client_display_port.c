/* Stand-in for client_display_port.dll, the customer display and cash drawer driver: each command
 * is written as one text line to the open serial port (on Linux any path: a tty, a pty, a file). */
#include <fcntl.h>
#include <glob.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

static int port = -1;

void closeComPort(void) {
    if (port >= 0) close(port);
    port = -1;
}

/* ClientDisplayManager.init closes the port before it opens one. */
int initComPort(const char *name) {
    port = open(name, O_WRONLY | O_NOCTTY | O_NONBLOCK | O_APPEND);
    return port >= 0;
}

void sendDisplayData(const char *data) { dprintf(port, "DATA %s\n", data); }
void setLightStatus(int lightType) { dprintf(port, "LIGHT %d\n", lightType); }
void clearDisplay(void) { dprintf(port, "CLEAR\n"); }
void openCashBox(void) { dprintf(port, "CASHBOX\n"); }

/* ["/dev/ttyS0","/dev/ttyUSB0"], or [] when there is none; freed by freeNativeMemory. */
char *getComPortList(void) {
    glob_t g;
    glob("/dev/ttyS[0-9]*", 0, NULL, &g);
    glob("/dev/ttyUSB[0-9]*", GLOB_APPEND, NULL, &g);
    glob("/dev/ttyACM[0-9]*", GLOB_APPEND, NULL, &g);
    size_t size = 3;
    for (size_t i = 0; i < g.gl_pathc; i++) size += strlen(g.gl_pathv[i]) + 3;
    char *list = malloc(size);
    strcpy(list, "[");
    for (size_t i = 0; i < g.gl_pathc; i++) {
        if (i) strcat(list, ",");
        strcat(strcat(strcat(list, "\""), g.gl_pathv[i]), "\"");
    }
    strcat(list, "]");
    globfree(&g);
    return list;
}

void freeNativeMemory(void *ptr) { free(ptr); }
