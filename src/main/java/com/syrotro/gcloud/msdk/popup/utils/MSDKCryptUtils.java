/*
 * Encrypts and decrypts text with AES/CBC/PKCS7 under a per-app key whose source depends on the
 * Android version. On API 23+ the key is held in AndroidKeyStore. On API 18–22 it is a random
 * 16-character key kept in SharedPreferences, wrapped by an AndroidKeyStore RSA key pair.
 * Otherwise, or when the preferred source yields null, it is a random key stored bit-inverted in a
 * private file. encrypt picks a key through getKey, draws a random 16-byte IV and returns the key
 * type digit, the Base64 IV and the Base64 ciphertext joined together. decrypt reads that leading
 * digit to fetch the same kind of key, splits off the IV by its fixed encoded length and, when a
 * preferred key source exists on this device, passes the plaintext to an
 * OnUpdateEncryptionListener so the caller can encrypt it again.
 */
package com.syrotro.gcloud.msdk.popup.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.util.Calendar;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

/**
 * -----自定义功能-----自定义功能-----自定义功能-----自定义功能-----自定义功能-----自定义功能-----自定义功能-----自定义功能-----自定义功能-----
 * <p>
 * 这是一个开放出来的类，用于文本、数据加密、解密
 */
public class MSDKCryptUtils {
    /**
     * Name of the SharedPreferences file that holds the RSA-wrapped AES key on API 18–22.
     */
    private static final String POPUP_SP = "POPUP_SP";

    ////////////////////////////////////////////////////////////////////////////
    // Keystore相关
    ////////////////////////////////////////////////////////////////////////////
    private static final String ALGORITHM_AES       = "AES";
    private static final String ALGORITHM_RSA       = "RSA";
    private static final String AndroidKeyStore     = "AndroidKeyStore";
    private static final String AES_ENCRYPTION_PADDINGS = KeyProperties.ENCRYPTION_PADDING_PKCS7;
    private static final String AES_BLOCK_MODES     = KeyProperties.BLOCK_MODE_CBC;
    /**
     * Evaluates to "AES/CBC/PKCS7Padding"; the keystore key is generated with the same block mode
     * and padding, because AndroidKeyStore keys work only with the modes declared when they were
     * generated.
     */
    private static final String AES_MODE            = KeyProperties.KEY_ALGORITHM_AES + ""          // AES
                                                      + "/" + AES_BLOCK_MODES                // CBC
                                                      + "/" + AES_ENCRYPTION_PADDINGS;     // PKCS7Padding
    private static final String RSA_ENCRYPTION_PADDINGS = KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1;
    private static final String RSA_BLOCK_MODES         = KeyProperties.BLOCK_MODE_ECB;
    /**
     * Evaluates to "RSA/ECB/PKCS1Padding", used only to wrap and unwrap the 16-character AES key
     * string.
     */
    private static final String RSA_MODE                = KeyProperties.KEY_ALGORITHM_RSA + ""          // RSA
                                                          + "/" + RSA_BLOCK_MODES             // ECB
                                                          + "/" + RSA_ENCRYPTION_PADDINGS;  // PKCS1Padding
    private static final String KEY_ALIAS_AES     = "MSDKPopupAESKey";   // key(alias)
    private static final String KEY_ALIAS_RSA     = "MSDKPopupRSAKey";   // key(alias)

    /**
     * Returns the AES key under KEY_ALIAS_AES, generating it on first use; returns null below API
     * 23 or on any exception, which makes getKey fall back to the file key.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @SuppressLint("WrongConstant")
    private static Key getKeyFromKeyStore() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // 不是6.0以上，不支持KeyStore
            return null;
        }
        try {
            KeyStore keyStore = KeyStore.getInstance(AndroidKeyStore);
            if (keyStore == null) {
                return null;
            }
            // Load the key store
            keyStore.load(null);

            if (!keyStore.containsAlias(KEY_ALIAS_AES)) {
                // 如果还没有key，生成一个
                KeyGenerator keyGenerator = KeyGenerator.getInstance(ALGORITHM_AES, AndroidKeyStore);
                KeyGenParameterSpec parameterSpec = new KeyGenParameterSpec.Builder(
                        KEY_ALIAS_AES,
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(AES_BLOCK_MODES)
                        .setEncryptionPaddings(AES_ENCRYPTION_PADDINGS)
                        // 不需要用户验证
                        .setUserAuthenticationRequired(false)
                        // 是否加随机的IV
                        .setRandomizedEncryptionRequired(false)
                        .build();
                // Randomized encryption is switched off above so that encrypt may pass its own
                // IvParameterSpec; with it on, the keystore refuses caller-supplied IVs when
                // encrypting.
                keyGenerator.init(parameterSpec);
                // The generated key stays in the keystore under the alias, so later calls take the
                // getKey branch and receive the same key.
                return keyGenerator.generateKey();
            } else {
                // 从已有的key里读
                return keyStore.getKey(KEY_ALIAS_AES, null);
            }
        } catch (Exception e) {
            MSDKPopupLog.e(e.toString());
        }
        return null;
    }

    /**
     * Returns the RSA key pair under KEY_ALIAS_RSA, generating a self-signed one valid for ten
     * years from now on first use; returns null below API 18, on any exception, or when the stored
     * entry is not a private key.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private static KeyPair getKeyPairFromKeyStore(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // api18以下不使用Keystore
            return null;
        }
        try {
            KeyStore keyStore = KeyStore.getInstance(AndroidKeyStore);
            keyStore.load(null);
            if (!keyStore.containsAlias(KEY_ALIAS_RSA)) {
                // 如果还没有key，生成一个
                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();
                end.add(Calendar.YEAR, 10);
                KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context)
                        .setAlias(KEY_ALIAS_RSA)
                        .setSubject(new X500Principal("CN=" + KEY_ALIAS_RSA))
                        .setSerialNumber(BigInteger.valueOf(1337))
                        .setStartDate(start.getTime())
                        .setEndDate(end.getTime())
                        .build();

                KeyPairGenerator kpGenerator = KeyPairGenerator.getInstance(ALGORITHM_RSA, AndroidKeyStore);
                kpGenerator.initialize(spec);
                return kpGenerator.generateKeyPair();
            } else {
                Key key = keyStore.getKey(KEY_ALIAS_RSA, null);
                // The keystore hands back only the private key; the public half comes from the
                // certificate stored with it.
                if (key instanceof PrivateKey) {
                    // Get certificate of public key
                    Certificate cert = keyStore.getCertificate(KEY_ALIAS_RSA);
                    // Get public key
                    PublicKey publicKey = cert.getPublicKey();
                    // Return a key pair
                    return new KeyPair(publicKey, (PrivateKey) key);
                }
            }
        } catch (Exception e) {
            MSDKPopupLog.e(e.toString());
        }
        return null;
    }

    /**
     * Produces the API 18–22 AES key: a 16-character hex string cut from a random UUID, stored
     * under AES_UUID as the Base64 of its RSA encryption and decrypted with the private key on
     * later calls; 16 ASCII characters give 16 key bytes, that is AES-128.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private static Key getKeyByRSA(Context context) {
        KeyPair keyPair = getKeyPairFromKeyStore(context);
        if (keyPair == null) {
            return null;
        }
        SharedPreferences sp = context.getSharedPreferences(POPUP_SP, Context.MODE_PRIVATE);
        // A missing entry and a stored empty string are treated alike: both lead to a new key
        // being generated and saved.
        String uuid = sp.contains(AES_UUID) ? sp.getString(AES_UUID, "") : null;
        String key;
        if (TextUtils.isEmpty(uuid)) {
            key = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            try {
                // commit writes synchronously, so the wrapped key is saved before this key is
                // used; if RSA encryption throws, nothing is stored and null is returned.
                sp.edit().putString(AES_UUID, encryptByRSA(key, keyPair)).commit();
            } catch (Exception e) {
                MSDKPopupLog.e(e.toString());
                return null;
            }
        } else {
            try {
                key = decryptByRSA(uuid, keyPair);
            } catch (Exception e) {
                MSDKPopupLog.e(e.toString());
                return null;
            }
        }
        if (!TextUtils.isEmpty(key)) {
            return new SecretKeySpec(key.getBytes(), ALGORITHM_AES);
        }
        return null;
    }

    /**
     * Encrypts content's bytes with the public key and Base64-encodes the result; Base64.DEFAULT
     * inserts line breaks, which the Base64.decode in decryptByRSA accepts.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private static String encryptByRSA(String content, KeyPair keyPair) throws Exception {
        if (TextUtils.isEmpty(content) || keyPair == null) {
            throw new Exception("content is empty or keyPair is null!");
        }
        Cipher input = Cipher.getInstance(RSA_MODE);
        input.init(Cipher.ENCRYPT_MODE, keyPair.getPublic());
        return Base64.encodeToString(input.doFinal(content.getBytes()), Base64.DEFAULT);
    }

    /**
     * Reverses encryptByRSA using the private key of the same pair.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private static String decryptByRSA(String content, KeyPair keyPair) throws Exception {
        if (TextUtils.isEmpty(content) || keyPair == null) {
            throw new Exception("content is empty or keyPair is null!");
        }
        Cipher output = Cipher.getInstance(RSA_MODE);
        output.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
        byte[] plainTextBytes = output.doFinal(Base64.decode(content.getBytes(), Base64.DEFAULT));
        return new String(plainTextBytes);
    }

    // 自己生成的SP加密key
    private static final String AES_UUID           = "AES_UUID";
    /**
     * Raw IV length in bytes, equal to the 16-byte AES block size that CBC requires.
     */
    private static final int    ivLen               = 16;       // iv长度
    /**
     * Pairs a key with the source it came from; the source's id becomes the first character of
     * every ciphertext.
     */
    private static class KeyEntry {
        public Key  key;
        public Type type;

        public KeyEntry() {

        }

        public static enum Type {
            /**
             * decrypt reads exactly one character as the id, so every id that encrypt writes must
             * stay a single digit; a lower id marks a more preferred key source.
             */
            UNKNOWN(-1), KEYSTORE_AES(1), KEYSTORE_RSA(2), SIMPLE(3);
            public int id = 0;

            Type(int id) {
                this.id = id;
            }

            /**
             * Overload beside the generated valueOf(String) that maps a stored digit back to its
             * type, giving UNKNOWN for anything else, such as 0 or 7.
             */
            public static Type valueOf(int id) {
                for (Type type : Type.values()) {
                    if (id == type.id) {
                        return type;
                    }
                }
                return UNKNOWN;
            }
        }
    }

    /**
     * Picks the key source by API level: keystore AES from 23, RSA-wrapped key from 18, and the
     * file key on older devices or whenever the chosen source returns null; the type always names
     * the source actually tried last, and key is null only when the file key also fails.
     */
    private static KeyEntry getKey(Context context) {
        Key key = null;
        KeyEntry keyEntry = new KeyEntry();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            key = getKeyFromKeyStore();
            keyEntry.type = KeyEntry.Type.KEYSTORE_AES;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            key = getKeyByRSA(context);
            keyEntry.type = KeyEntry.Type.KEYSTORE_RSA;
        }
        if (key == null) {
            // 都不支持，使用自己生成并保存在本地文件中的key
            key = getSimpleKey(context);
            keyEntry.type = KeyEntry.Type.SIMPLE;
        }
        keyEntry.key = key;
        return keyEntry;
    }

    /**
     * Key used when no keystore source works: on the first call it writes a random 16-character
     * hex string, bit-inverted and Base64-encoded, to a hidden file under the app's files
     * directory and removes write permission; every call then reads and decodes that file, and any
     * exception gives null.
     */
    private static Key getSimpleKey(Context context) {
        try {
            File configFile = new File(context.getFilesDir(), ".MSDKPopupConfig/.MSDKPopupConfig");
            if (!configFile.exists()) {
                File parent = configFile.getParentFile();
                // && binds tighter than ||, so this returns null when a missing parent cannot be
                // created, or when the file itself cannot be created.
                if (!parent.exists() && !parent.mkdirs() || !configFile.createNewFile()) {
                    return null;
                }
                String uuid = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
                if (!FileUtils.write(configFile.getAbsolutePath(), simpleEncrypt(uuid).getBytes())) {
                    return null;
                }
                configFile.setWritable(false, false);
            }
            byte[] data = FileUtils.read(configFile);
            String uuid = simpleDecrypt(new String(data));
            return new SecretKeySpec(uuid.getBytes(), ALGORITHM_AES);
        } catch (Exception e) {
            // ignore
        }
        return null;
    }

    private static String simpleEncrypt(String content) {
        byte[] data = content.getBytes();
        // 逐字节按位取反
        for (int i = 0; i < data.length; i++) {
            // XOR with 0xFFFFFFFF, cast to byte, flips all 8 bits, e.g. 0x61 becomes 0x9E; doing
            // it twice restores the byte, so simpleDecrypt repeats the same step.
            data[i] = (byte) (data[i] ^ 0xFFFFFFFF);
        }
        return Base64.encodeToString(data, Base64.DEFAULT);
    }

    private static String simpleDecrypt(String encrypted) {
        byte[] data = Base64.decode(encrypted, Base64.DEFAULT);
        // 逐字节按位取反
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (data[i] ^ 0xFFFFFFFF);
        }
        return new String(data);
    }

    /** 解密数据（文本）
     * @param context 上下文
     * @param content 加密的文本
     * @return 解密的文本
     */
    public static String decrypt(Context context, String content) {
        return decrypt(context, content, null);
    }

    /** 解密数据（文本）
     * @param context 上下文
     * @param content 加密的文本
     * @param listener 如果存在算法不匹配可能，会有更好的算法，则进行算法升级时提供文本升级监听器
     * @return 解密的文本
     */
    public static String decrypt(Context context, String content, OnUpdateEncryptionListener listener) {
        // Empty input returns an empty string at once, without touching any key.
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        return decrypt(context, content.getBytes(), listener);
    }

    /** 加密数据
     * 加密格式：密钥类型（1） IV（base64） 密文（base64）
     * @param context 上下文
     * @param content 要加密的文本
     * @return 加密文本
     */
    public static String encrypt(Context context, String content) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        return encrypt(context, content.getBytes());
    }

    /** 加密数据
     * 加密格式：密钥类型（1） IV（base64） 密文（base64）
     * @param context 上下文
     * @param data 要加密的数据
     * @return 加密数据
     */
    public static String encrypt(Context context, byte[] data) {
        // A null context or null or empty data gives an empty string, while an exception during
        // encryption gives null instead.
        if (context == null || data == null || data.length <= 0) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance(AES_MODE);
            KeyEntry keyEntry = getKey(context);
            // getKey never sets UNKNOWN, so in practice this check rejects only a missing key.
            if (keyEntry.key == null || keyEntry.type == KeyEntry.Type.UNKNOWN) {
                return "";
            }
            // A fresh random IV on every call makes equal plaintexts encrypt differently; it is
            // kept in the output because decrypt needs it.
            byte[] raw = getRandomIVData();
            String iv = Base64.encodeToString(raw, Base64.DEFAULT);
            IvParameterSpec ivSpec = new IvParameterSpec(raw);
            cipher.init(Cipher.ENCRYPT_MODE, keyEntry.key, ivSpec);
            byte[] encrypted = cipher.doFinal(data);
            // Output layout: one type digit, the 16-byte IV as Base64.DEFAULT text (24 characters
            // plus a trailing newline), then the Base64 ciphertext; for example, a SIMPLE-key
            // result starts with "3" followed by 25 IV characters.
            return keyEntry.type.id + iv + Base64.encodeToString(encrypted, Base64.DEFAULT);
        } catch (Exception e) {
            MSDKPopupLog.e(e.toString());
        }
        return null;
    }

    public static String decrypt(Context context, byte[] data) {
        return decrypt(context, data, null);
    }

    /** 解密数据
     * @param context 上下文
     * @param data 加密的数据
     * @return 解密的数据
     */
    public static String decrypt(Context context, byte[] data, OnUpdateEncryptionListener listener) {
        // At least the type digit and one more byte are required; anything shorter returns an
        // empty string.
        if (context == null || data == null || data.length <= 1) {
            return "";
        }
        int typeId;
        try {
            // Only the first character is parsed, so the type id is one digit; a non-digit there
            // gives an empty string.
            typeId = Integer.valueOf(new String(data, 0, 1));
        } catch (Exception e) {
            return "";
        }
        try {
            Key key;
            // The key comes from the same source that encrypted the data, whatever getKey would
            // choose now.
            switch (KeyEntry.Type.valueOf(typeId)) {
                case KEYSTORE_AES:
                    key = getKeyFromKeyStore();
                    break;
                case KEYSTORE_RSA:
                    key = getKeyByRSA(context);
                    break;
                case SIMPLE:
                    key = getSimpleKey(context);
                    break;
                case UNKNOWN:
                default:
                    return "";
            }
            if (key == null) {
                return "";
            }
            Cipher cipher = Cipher.getInstance(AES_MODE);
            // 取IV
            int ivLen = getIvDataBase64Len();
            // The IV text starts after the type digit and spans the fixed 25 characters from
            // getIvDataBase64Len, including its trailing newline.
            byte[] raw = Base64.decode(data, 1, ivLen, Base64.DEFAULT);
            IvParameterSpec ivSpec = new IvParameterSpec(raw);

            cipher.init(Cipher.DECRYPT_MODE, key, ivSpec);
            // The ciphertext is everything after the digit and the IV text, that is data.length -
            // 26 characters.
            byte[] decrypted = Base64.decode(data, ivLen + 1, data.length - 1 - ivLen, Base64.DEFAULT);
            byte[] plainTextBytes = cipher.doFinal(decrypted);

            // 解密成功，看是否需要升级加密方式
            if (listener != null) {
                // The listener gets the plaintext only when a preferred source exists on this
                // device: type 2 or 3 on API 23+, or type 3 on API 18–22; e.g. SIMPLE data (3)
                // decrypted on API 23 triggers onUpdate, while KEYSTORE_AES data (1) never does.
                if (typeId > KeyEntry.Type.KEYSTORE_AES.id && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    listener.onUpdate(plainTextBytes);
                } else if (typeId > KeyEntry.Type.KEYSTORE_RSA.id && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    listener.onUpdate(plainTextBytes);
                }
            }
            // Plaintext bytes are decoded with the platform default charset, the same one getBytes
            // used in encrypt(String).
            return new String(plainTextBytes);
        } catch (Exception e) {
            MSDKPopupLog.e(e.toString());
        }
        return "";
    }

    ////////////////////////////////////////////////////////////////////////////
    // 工具类
    ////////////////////////////////////////////////////////////////////////////
    private static byte[] getRandomIVData() {
        byte[] iv = new byte[ivLen];
        SecureRandom random = new SecureRandom();
        random.nextBytes(iv);
        return iv;
    }

    /**
     * Length of the IV as Base64.DEFAULT text: 16 bytes -> ceil(16/3) = 6 groups -> 24 characters,
     * plus one newline per full 76-character line (24/76 = 0) and one final newline, giving 25.
     */
    private static int getIvDataBase64Len() {
        int ivDataLen = ivLen;
        // base64按3字节一组编码为4个字符
        int encedLen = (int) Math.ceil(ivDataLen / 3d) * 4;
        int newlineEveryLen = 76;
        return encedLen + (encedLen / newlineEveryLen) + 1;
    }

    /** 解密后发现可以升级加密方式时的监听器
     */
    public static interface OnUpdateEncryptionListener {
        /**
         * Receives the decrypted bytes of data that was encrypted under a less preferred key
         * source, so the caller can encrypt them again with the current one.
         */
        void onUpdate(byte[] data);
    }
}
