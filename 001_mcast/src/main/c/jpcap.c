/*
 * JNI side of ch.cydarel.iam.mcast.iface.linux.pcap.Jpcap: live capture with libpcap. A capture
 * descriptor is a pcap_t pointer, a filter a malloc'd bpf_program pointer, both kept by Java as
 * long.
 */
#include <jni.h>
#include <stdlib.h>
#include <pcap.h>

static void throwPcapException(JNIEnv *env, const char *message) {
	jclass c = (*env)->FindClass(env, "ch/cydarel/iam/mcast/iface/linux/pcap/PcapException");
	if (c != NULL)
		(*env)->ThrowNew(env, c, message);
}

/* new CapturedPacket(timestamp in ms, caplen, len, datalink type, data) */
static jobject newCapturedPacket(JNIEnv *env, pcap_t *p, const struct pcap_pkthdr *header,
		const u_char *bytes) {
	jclass c = (*env)->FindClass(env, "ch/cydarel/iam/mcast/iface/linux/pcap/CapturedPacket");
	jmethodID init;
	jbyteArray data;
	jlong timestamp;

	if (c == NULL)
		return NULL;
	init = (*env)->GetMethodID(env, c, "<init>", "(JIII[B)V");
	data = (*env)->NewByteArray(env, header->caplen);
	if (init == NULL || data == NULL)
		return NULL;
	(*env)->SetByteArrayRegion(env, data, 0, header->caplen, (const jbyte *) bytes);
	timestamp = (jlong) header->ts.tv_sec * 1000 + header->ts.tv_usec / 1000;
	return (*env)->NewObject(env, c, init, timestamp, (jint) header->caplen, (jint) header->len,
			(jint) pcap_datalink(p), data);
}

JNIEXPORT jlong JNICALL Java_ch_cydarel_iam_mcast_iface_linux_pcap_Jpcap_pcapOpenLive
		(JNIEnv *env, jclass cls, jstring device, jint snaplen, jboolean promisc, jlong timeout) {
	char errbuf[PCAP_ERRBUF_SIZE];
	const char *name = (*env)->GetStringUTFChars(env, device, NULL);
	pcap_t *p;

	if (name == NULL)
		return 0;
	errbuf[0] = 0;
	p = pcap_open_live(name, snaplen, promisc, (int) timeout, errbuf);
	(*env)->ReleaseStringUTFChars(env, device, name);
	if (p == NULL)
		throwPcapException(env, errbuf);
	return (jlong) (intptr_t) p;
}

JNIEXPORT jlong JNICALL Java_ch_cydarel_iam_mcast_iface_linux_pcap_Jpcap_pcapCompile
		(JNIEnv *env, jclass cls, jlong descriptor, jstring filterCode, jint optimize) {
	pcap_t *p = (pcap_t *) (intptr_t) descriptor;
	struct bpf_program *program = malloc(sizeof(struct bpf_program));
	const char *code = (*env)->GetStringUTFChars(env, filterCode, NULL);
	int rc;

	if (code == NULL) {
		free(program);
		return 0;
	}
	rc = pcap_compile(p, program, code, optimize, PCAP_NETMASK_UNKNOWN);
	(*env)->ReleaseStringUTFChars(env, filterCode, code);
	if (rc < 0) {
		free(program);
		throwPcapException(env, pcap_geterr(p));
		return 0;
	}
	return (jlong) (intptr_t) program;
}

JNIEXPORT void JNICALL Java_ch_cydarel_iam_mcast_iface_linux_pcap_Jpcap_pcapSetFilter
		(JNIEnv *env, jclass cls, jlong descriptor, jlong filter) {
	pcap_t *p = (pcap_t *) (intptr_t) descriptor;

	if (pcap_setfilter(p, (struct bpf_program *) (intptr_t) filter) < 0)
		throwPcapException(env, pcap_geterr(p));
}

JNIEXPORT void JNICALL Java_ch_cydarel_iam_mcast_iface_linux_pcap_Jpcap_pcapFreeCode
		(JNIEnv *env, jclass cls, jlong filter) {
	struct bpf_program *program = (struct bpf_program *) (intptr_t) filter;

	pcap_freecode(program);
	free(program);
}

JNIEXPORT jobject JNICALL Java_ch_cydarel_iam_mcast_iface_linux_pcap_Jpcap_pcapRead
		(JNIEnv *env, jclass cls, jlong descriptor) {
	pcap_t *p = (pcap_t *) (intptr_t) descriptor;
	struct pcap_pkthdr *header;
	const u_char *bytes;

	switch (pcap_next_ex(p, &header, &bytes)) {
	case 1:
		return newCapturedPacket(env, p, header, bytes);
	case -1:
		throwPcapException(env, pcap_geterr(p));
		return NULL;
	default:
		/* the timeout ran out */
		return NULL;
	}
}

JNIEXPORT jint JNICALL Java_ch_cydarel_iam_mcast_iface_linux_pcap_Jpcap_pcapDatalink
		(JNIEnv *env, jclass cls, jlong descriptor) {
	return pcap_datalink((pcap_t *) (intptr_t) descriptor);
}

struct loop_context {
	JNIEnv *env;
	pcap_t *p;
	jobject receiver;
	jmethodID onCapturedPacket;
};

static void deliver(u_char *user, const struct pcap_pkthdr *header, const u_char *bytes) {
	struct loop_context *context = (struct loop_context *) user;
	JNIEnv *env = context->env;
	jobject packet = newCapturedPacket(env, context->p, header, bytes);

	if (packet != NULL)
		(*env)->CallVoidMethod(env, context->receiver, context->onCapturedPacket, packet);
	/* a Java exception ends the loop and reaches the caller */
	if ((*env)->ExceptionCheck(env))
		pcap_breakloop(context->p);
	else
		(*env)->DeleteLocalRef(env, packet);
}

JNIEXPORT jint JNICALL Java_ch_cydarel_iam_mcast_iface_linux_pcap_Jpcap_pcapLoop
		(JNIEnv *env, jclass cls, jlong descriptor, jint numPackets, jobject receiver) {
	struct loop_context context;
	jclass c = (*env)->GetObjectClass(env, receiver);

	context.env = env;
	context.p = (pcap_t *) (intptr_t) descriptor;
	context.receiver = receiver;
	context.onCapturedPacket = (*env)->GetMethodID(env, c, "onCapturedPacket",
			"(Lch/cydarel/iam/mcast/iface/linux/pcap/CapturedPacket;)V");
	if (context.onCapturedPacket == NULL)
		return -1;
	return pcap_loop(context.p, numPackets, deliver, (u_char *) &context);
}
