/*
 * JNI side of ch.cydarel.iam.mcast.iface.linux.tuntap.TapInterface: a Linux TAP device that
 * Java reads and writes whole Ethernet frames on (IFF_TAP | IFF_NO_PI).
 */
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <stdio.h>
#include <string.h>
#include <unistd.h>
#include <arpa/inet.h>
#include <net/if.h>
#include <net/if_arp.h>
#include <netinet/in.h>
#include <sys/ioctl.h>
#include <sys/socket.h>
#include <linux/if_tun.h>

/* The Ethernet address JavaTapNetworkInterface sends its unicast frames to. */
static const unsigned char TAP_MAC[6] = {0x00, 0x0b, 0x6b, 0x57, 0x3e, 0x09};

static void throwIOException(JNIEnv *env, const char *what) {
	char message[256];
	snprintf(message, sizeof(message), "%s: %s", what, strerror(errno));
	jclass c = (*env)->FindClass(env, "java/io/IOException");
	if (c != NULL)
		(*env)->ThrowNew(env, c, message);
}

static void setAddress(struct sockaddr *sa, in_addr_t address) {
	struct sockaddr_in *sin = (struct sockaddr_in *) sa;
	memset(sin, 0, sizeof(*sin));
	sin->sin_family = AF_INET;
	sin->sin_addr.s_addr = address;
}

JNIEXPORT jint JNICALL Java_ch_cydarel_iam_mcast_iface_linux_tuntap_TapInterface_openNewInterface
		(JNIEnv *env, jclass cls, jbyteArray localAddress) {
	struct ifreq ifr;
	in_addr_t address;
	int fd, sock;

	if ((*env)->GetArrayLength(env, localAddress) != 4) {
		errno = EINVAL;
		throwIOException(env, "not an IPv4 address");
		return -1;
	}
	(*env)->GetByteArrayRegion(env, localAddress, 0, 4, (jbyte *) &address);

	fd = open("/dev/net/tun", O_RDWR);
	if (fd < 0) {
		throwIOException(env, "open /dev/net/tun");
		return -1;
	}
	memset(&ifr, 0, sizeof(ifr));
	ifr.ifr_flags = IFF_TAP | IFF_NO_PI;
	strncpy(ifr.ifr_name, "tap%d", IFNAMSIZ);
	if (ioctl(fd, TUNSETIFF, &ifr) < 0) {
		throwIOException(env, "TUNSETIFF");
		close(fd);
		return -1;
	}

	sock = socket(AF_INET, SOCK_DGRAM, 0);
	if (sock < 0) {
		throwIOException(env, "socket");
		close(fd);
		return -1;
	}
	ifr.ifr_hwaddr.sa_family = ARPHRD_ETHER;
	memcpy(ifr.ifr_hwaddr.sa_data, TAP_MAC, 6);
	if (ioctl(sock, SIOCSIFHWADDR, &ifr) < 0) {
		throwIOException(env, "SIOCSIFHWADDR");
		goto fail;
	}
	setAddress(&ifr.ifr_addr, address);
	if (ioctl(sock, SIOCSIFADDR, &ifr) < 0) {
		throwIOException(env, "SIOCSIFADDR");
		goto fail;
	}
	setAddress(&ifr.ifr_netmask, htonl(0xffffff00));
	if (ioctl(sock, SIOCSIFNETMASK, &ifr) < 0) {
		throwIOException(env, "SIOCSIFNETMASK");
		goto fail;
	}
	if (ioctl(sock, SIOCGIFFLAGS, &ifr) < 0) {
		throwIOException(env, "SIOCGIFFLAGS");
		goto fail;
	}
	ifr.ifr_flags |= IFF_UP | IFF_RUNNING | IFF_MULTICAST;
	if (ioctl(sock, SIOCSIFFLAGS, &ifr) < 0) {
		throwIOException(env, "SIOCSIFFLAGS");
		goto fail;
	}
	close(sock);
	return fd;

fail:
	close(sock);
	close(fd);
	return -1;
}

JNIEXPORT jint JNICALL Java_ch_cydarel_iam_mcast_iface_linux_tuntap_TapInterface_readPacket
		(JNIEnv *env, jclass cls, jint fd, jbyteArray buffer) {
	jsize size = (*env)->GetArrayLength(env, buffer);
	char frame[65536];
	ssize_t n;

	if (size > (jsize) sizeof(frame))
		size = sizeof(frame);
	do {
		n = read(fd, frame, size);
	} while (n < 0 && errno == EINTR);
	if (n < 0) {
		throwIOException(env, "read tap");
		return -1;
	}
	(*env)->SetByteArrayRegion(env, buffer, 0, (jsize) n, (jbyte *) frame);
	return (jint) n;
}

JNIEXPORT void JNICALL Java_ch_cydarel_iam_mcast_iface_linux_tuntap_TapInterface_sendPacket
		(JNIEnv *env, jclass cls, jint fd, jbyteArray buffer, jint length) {
	jbyte *frame = (*env)->GetByteArrayElements(env, buffer, NULL);
	ssize_t n;

	if (frame == NULL)
		return;
	do {
		n = write(fd, frame, length);
	} while (n < 0 && errno == EINTR);
	(*env)->ReleaseByteArrayElements(env, buffer, frame, JNI_ABORT);
	if (n < 0)
		throwIOException(env, "write tap");
}

JNIEXPORT void JNICALL Java_ch_cydarel_iam_mcast_iface_linux_tuntap_TapInterface_closeInterface
		(JNIEnv *env, jclass cls, jint fd) {
	if (close(fd) < 0)
		throwIOException(env, "close tap");
}
