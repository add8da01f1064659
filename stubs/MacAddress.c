/* Stand-in for MacAddress.dll: the hardware address of the first network interface, by name, other
 * than loopback, that has a non-zero one, read from /sys/class/net; NULL when there is none. */
#include <dirent.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

const char *get_mac_address(void) {
    static char mac[18];
    const char *found = NULL;
    struct dirent **names;
    int count = scandir("/sys/class/net", &names, NULL, alphasort);
    for (int i = 0; i < count; i++) {
        char path[300];
        snprintf(path, sizeof path, "/sys/class/net/%s/address", names[i]->d_name);
        FILE *f = !found && strcmp(names[i]->d_name, "lo") ? fopen(path, "r") : NULL;
        if (f && fscanf(f, "%17s", mac) == 1 && strlen(mac) == 17 && strcmp(mac, "00:00:00:00:00:00"))
            found = mac;
        if (f) fclose(f);
        free(names[i]);
    }
    if (count >= 0) free(names);
    return found;
}
