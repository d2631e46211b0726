/*
 * Stand-in for the native library "anticheatproxy" (see README): StartTunnelFor listens on
 * localAddress and forwards each connection, both ways until either side closes, to
 * ANTICHEAT_TUNNEL_TARGET ("host:port"), which stands for remoteHost. Returns 0 once it listens:
 * 1 without the setting, 2 when it can't listen, 3 when its thread can't start.
 */
#include <netdb.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

struct tunnel { int server; char *target; };
struct pump { int from, to; int *open; };

/* A socket listening on, or connected to, "host:port"; -1 when that fails. */
static int open_socket(const char *address, int listening) {
    char host[256];
    const char *colon = strrchr(address, ':');
    if (!colon || colon - address >= (long) sizeof host) return -1;
    memcpy(host, address, colon - address);
    host[colon - address] = 0;
    struct addrinfo hints = { .ai_family = AF_INET, .ai_socktype = SOCK_STREAM }, *info;
    if (getaddrinfo(host, colon + 1, &hints, &info)) return -1;
    int fd = socket(AF_INET, SOCK_STREAM, 0), on = 1;
    setsockopt(fd, SOL_SOCKET, SO_REUSEADDR, &on, sizeof on);
    int failed = listening ? bind(fd, info->ai_addr, info->ai_addrlen) || listen(fd, 16)
                           : connect(fd, info->ai_addr, info->ai_addrlen);
    freeaddrinfo(info);
    if (failed) {
        close(fd);
        return -1;
    }
    return fd;
}

/* Copies one direction; the last of the two pumps of a connection closes both sockets. */
static void *run_pump(void *argument) {
    struct pump *pump = argument;
    char buffer[16384];
    ssize_t size;
    while ((size = recv(pump->from, buffer, sizeof buffer, 0)) > 0)
        if (send(pump->to, buffer, size, MSG_NOSIGNAL) != size) break;
    shutdown(pump->from, SHUT_RDWR);
    shutdown(pump->to, SHUT_RDWR);
    if (__atomic_sub_fetch(pump->open, 1, __ATOMIC_SEQ_CST) == 0) {
        close(pump->from);
        close(pump->to);
        free(pump->open);
    }
    free(pump);
    return NULL;
}

static void start_pump(int from, int to, int *open) {
    struct pump *pump = malloc(sizeof *pump);
    *pump = (struct pump) { from, to, open };
    pthread_t thread;
    pthread_create(&thread, NULL, run_pump, pump);
    pthread_detach(thread);
}

static void *serve(void *argument) {
    struct tunnel *tunnel = argument;
    for (;;) {
        int client = accept(tunnel->server, NULL, NULL);
        if (client < 0) continue;
        int target = open_socket(tunnel->target, 0);
        if (target < 0) {
            close(client);
            continue;
        }
        int *open = malloc(sizeof *open);
        *open = 2;
        start_pump(client, target, open);
        start_pump(target, client, open);
    }
    return NULL;
}

int StartTunnelFor(const char *remoteHost, const char *localAddress) {
    (void) remoteHost;
    const char *target = getenv("ANTICHEAT_TUNNEL_TARGET");
    if (!target) return 1;
    int server = open_socket(localAddress, 1);
    if (server < 0) return 2;
    struct tunnel *tunnel = malloc(sizeof *tunnel);
    *tunnel = (struct tunnel) { server, strdup(target) };
    pthread_t thread;
    if (pthread_create(&thread, NULL, serve, tunnel)) {
        close(server);
        return 3;
    }
    pthread_detach(thread);
    return 0;
}
