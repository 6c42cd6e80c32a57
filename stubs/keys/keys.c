/*
 * Stand-in for the app's own native library "keys" (libkeys.so), which is not in the project:
 * com.cysavex.room.AndromedaDB loads it and reads the database key from getDatabaseKey(). This
 * stand-in answers with a random key made once per process, so the plaintext database path runs;
 * an encrypted database made with it can't be opened again in a later process.
 */
#include <jni.h>
#include <stdio.h>

static char key[33];

JNIEXPORT jstring JNICALL Java_com_cysavex_room_AndromedaDB_getDatabaseKey(JNIEnv *env, jclass cls) {
    if (!key[0]) {
        unsigned char bytes[16] = {0};
        FILE *random = fopen("/dev/urandom", "rb");
        if (random) {
            fread(bytes, 1, sizeof bytes, random);
            fclose(random);
        }
        for (int i = 0; i < 16; i++) sprintf(key + 2 * i, "%02x", bytes[i]);
    }
    return (*env)->NewStringUTF(env, key);
}
