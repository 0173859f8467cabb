/*
 * Stand-in for the dnstt client (libtt.so in the app's native library folder), which can't be
 * had here. It takes the client's arguments (-udp ADDR | -doh URL | -dot ADDR, -pubkey KEY,
 * the tunnel domain, the local address), listens on the local address as the client does, and
 * relays each connection to the address written in "libtt.relay" beside the binary (in tests,
 * the test's SSH server) instead of carrying it over DNS: it never contacts the resolver. It
 * logs as the client does, each line after a "YYYY/MM/DD hh:mm:ss " stamp, on stderr.
 */
#include <arpa/inet.h>
#include <errno.h>
#include <libgen.h>
#include <limits.h>
#include <netinet/in.h>
#include <poll.h>
#include <signal.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/prctl.h>
#include <sys/socket.h>
#include <sys/wait.h>
#include <time.h>
#include <unistd.h>

static void logline(const char *fmt, ...) {
    char stamp[32];
    time_t now = time(NULL);
    strftime(stamp, sizeof stamp, "%Y/%m/%d %H:%M:%S", localtime(&now));
    va_list ap;
    va_start(ap, fmt);
    fprintf(stderr, "%s ", stamp);
    vfprintf(stderr, fmt, ap);
    fputc('\n', stderr);
    fflush(stderr);
    va_end(ap);
}

static int parse_addr(const char *text, struct sockaddr_in *addr) {
    char host[64];
    const char *colon = strrchr(text, ':');
    if (colon == NULL || colon - text >= (long) sizeof host) return -1;
    memcpy(host, text, colon - text);
    host[colon - text] = '\0';
    memset(addr, 0, sizeof *addr);
    addr->sin_family = AF_INET;
    addr->sin_port = htons((unsigned short) atoi(colon + 1));
    return inet_pton(AF_INET, host, &addr->sin_addr) == 1 ? 0 : -1;
}

static void relay(int a, int b) {
    struct pollfd fds[2] = {{a, POLLIN, 0}, {b, POLLIN, 0}};
    char buf[16384];
    for (;;) {
        if (poll(fds, 2, -1) < 0 && errno != EINTR) return;
        for (int i = 0; i < 2; i++) {
            if (fds[i].revents & (POLLIN | POLLHUP | POLLERR)) {
                ssize_t n = read(fds[i].fd, buf, sizeof buf);
                if (n <= 0) return;
                for (ssize_t off = 0; off < n;) {
                    ssize_t w = write(fds[1 - i].fd, buf + off, n - off);
                    if (w <= 0) return;
                    off += w;
                }
            }
        }
    }
}

int main(int argc, char **argv) {
    const char *resolver = NULL, *pubkey = NULL, *domain = NULL, *local = NULL;
    for (int i = 1; i < argc; i++) {
        if ((!strcmp(argv[i], "-udp") || !strcmp(argv[i], "-doh") || !strcmp(argv[i], "-dot")) && i + 1 < argc) resolver = argv[++i];
        else if (!strcmp(argv[i], "-pubkey") && i + 1 < argc) pubkey = argv[++i];
        else if (domain == NULL) domain = argv[i];
        else local = argv[i];
    }
    if (resolver == NULL || pubkey == NULL || domain == NULL || local == NULL) {
        logline("usage: %s -udp ADDR|-doh URL|-dot ADDR -pubkey KEY DOMAIN LOCALADDR", argv[0]);
        return 1;
    }

    char self[PATH_MAX], path[PATH_MAX], target_text[128] = "";
    snprintf(self, sizeof self, "%s", argv[0]);
    snprintf(path, sizeof path, "%s/libtt.relay", dirname(self));
    FILE *f = fopen(path, "r");
    if (f == NULL || fscanf(f, "%127s", target_text) != 1) {
        logline("no relay address in %s", path);
        return 1;
    }
    fclose(f);
    struct sockaddr_in listen_addr, target;
    if (parse_addr(local, &listen_addr) || parse_addr(target_text, &target)) {
        logline("bad address: %s or %s", local, target_text);
        return 1;
    }

    int server = socket(AF_INET, SOCK_STREAM, 0), one = 1;
    setsockopt(server, SOL_SOCKET, SO_REUSEADDR, &one, sizeof one);
    if (bind(server, (struct sockaddr *) &listen_addr, sizeof listen_addr) || listen(server, 16)) {
        logline("listen %s: %s", local, strerror(errno));
        return 1;
    }
    signal(SIGCHLD, SIG_IGN);
    logline("pubkey %s", pubkey);
    logline("resolver %s, domain %s", resolver, domain);
    logline("listening on %s", local);

    for (unsigned session = 1;; session++) {
        int client = accept(server, NULL, NULL);
        if (client < 0) {
            if (errno == EINTR) continue;
            return 1;
        }
        if (fork() == 0) {
            prctl(PR_SET_PDEATHSIG, SIGTERM);
            close(server);
            int upstream = socket(AF_INET, SOCK_STREAM, 0);
            if (connect(upstream, (struct sockaddr *) &target, sizeof target)) {
                logline("session %08x: %s", session, strerror(errno));
                _exit(1);
            }
            logline("begin session %08x", session);
            relay(client, upstream);
            logline("end session %08x", session);
            _exit(0);
        }
        close(client);
    }
}
