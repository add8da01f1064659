/* Stand-in for process_lib.dll: 1 when another process runs the same program as the caller (the
 * same command line, read from /proc), else 0. */
#include <dirent.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

static size_t read_cmdline(const char *pid, char *buf, size_t size) {
    char path[300];
    snprintf(path, sizeof path, "/proc/%s/cmdline", pid);
    FILE *f = fopen(path, "r");
    if (!f) return 0;
    size_t n = fread(buf, 1, size, f);
    fclose(f);
    return n;
}

int isAppRunning(void) {
    static char own[65536], other[65536];
    char self[32];
    snprintf(self, sizeof self, "%d", getpid());
    size_t length = read_cmdline(self, own, sizeof own);
    int running = 0;
    DIR *dir = opendir("/proc");
    struct dirent *entry;
    while (dir && !running && (entry = readdir(dir))) {
        if (atoi(entry->d_name) <= 0 || !strcmp(entry->d_name, self)) continue;
        running = length && read_cmdline(entry->d_name, other, sizeof other) == length
                  && !memcmp(own, other, length);
    }
    if (dir) closedir(dir);
    return running;
}
