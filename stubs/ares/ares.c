/* Stand-in for libares.so, the SDK's native library: ApplicationHelper loads it with System.loadLibrary("ares").
   The keys and the crypto live in com.zeus.core.impl.ZeusCore (Java); this library only has to load. */
#define JNI_VERSION_1_6 0x00010006

int JNI_OnLoad(void *vm, void *reserved) {
    return JNI_VERSION_1_6;
}
