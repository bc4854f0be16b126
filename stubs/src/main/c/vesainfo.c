/*
 * Stand-in for the native part of VesaInfo (the VESA BIOS calls of the video card).
 * It describes the card of VBEInfo.java: a physical (not virtual) card that is in
 * VESA mode 0x103 (800x600, 256 colours). Only the methods the program calls are here.
 * Built by stubs/pom.xml into stubs/target/native/libvesainfo.so.
 */
#include <jni.h>

static jint current_mode = 0x103;

JNIEXPORT jint JNICALL Java_VesaInfo_GetCurrentVesaMode(JNIEnv *env, jobject obj)
{
	return current_mode;
}

JNIEXPORT jint JNICALL Java_VesaInfo_IsVesaVirtual(JNIEnv *env, jobject obj)
{
	return 0;
}
