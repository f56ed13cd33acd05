/*
 * Keeps a process-wide certificate store: the JVM's CA file merged with a local JKS file. From it,
 * the class builds the shared X509 trust manager and the TLS socket factory, and it notifies
 * listeners after each rebuild. initialize must run first, because list, get, add, remove and
 * isCertificateEntry use the store and file it sets. add and remove change the in-memory store,
 * rewrite the local file when needed, and then rebuild. Most store access is serialized on _lock.
 * The factory and trust manager sit in AtomicReferences, so readers get them without locking.
 */
package com.calvator.ssl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.KeyStoreBuilderParameters;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public abstract class SSL {
    /**
     * The JVM CA file is loaded with a null password, which KeyStore.load accepts without an
     * integrity check.
     */
    private static final String SYSTEM_KEY_STORE_FILE = System
            .getProperty("java.home")
            + "/lib/security/cacerts";
    /**
     * The same password is used to read and to write the local store file.
     */
    private static final char[] KEY_STORE_PASSWORD = "netboobs".toCharArray();

    /**
     * Both references are null until the first rebuild, and each rebuild replaces them.
     */
    private static final AtomicReference<X509TrustManager> _trustManager = new AtomicReference<X509TrustManager>();
    private static final AtomicReference<SSLSocketFactory> _sslSocketFactory = new AtomicReference<SSLSocketFactory>();

    /**
     * Copy-on-write means notification loops over a snapshot, so listeners may add or remove
     * listeners while being notified.
     */
    private static List<KeyStoreListener> _keyStoreListeners = new CopyOnWriteArrayList<KeyStoreListener>();

    private static boolean _useSmartCard = false;

    private final static Object _lock = new Object();

    private static KeyStore _keyStore = null;
    private static File _keyStoreFile = null;

    public static void initialize(File keyStoreFile) throws SSLException {
        synchronized (_lock) {
            _keyStoreFile = keyStoreFile;

            try {
                // The system store is the base. Entries from the local file are added on top of
                // it.
                _keyStore = createKeyStore(new File(SYSTEM_KEY_STORE_FILE),
                        null);

                KeyStore custom = createKeyStore(_keyStoreFile, KEY_STORE_PASSWORD);
                Enumeration<String> aliases = custom.aliases();

                while (aliases.hasMoreElements()) {
                    String alias = aliases.nextElement();

                    // An alias that already holds a certificate in the system store keeps the
                    // system certificate. A local entry with the same alias is skipped, so local
                    // files cannot replace a system CA entry.
                    if (!_keyStore.isCertificateEntry(alias)) {
                        _keyStore.setCertificateEntry(alias, custom
                                .getCertificate(alias));
                    }
                }

                keyStoreUpdated();
            } catch (GeneralSecurityException e) {
                throw new SSLException(e);
            } catch (IOException e) {
                throw new SSLException(e);
            }
        }
    }

    private static void keyStoreUpdated() throws GeneralSecurityException {
        synchronized (_lock) {
            TrustManagerFactory tmf = TrustManagerFactory
                    .getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // NewSunX509 is used here because it accepts KeyStoreBuilderParameters, which the
            // builder list below needs.
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("NewSunX509");

            tmf.init(_keyStore);

            List<KeyStore.Builder> builders = new ArrayList<KeyStore.Builder>();

            // The PKCS11 builder is listed before the file store. Its password callback is the
            // SmartCardDialog.
            if (_useSmartCard) {
                KeyStore.Builder scBuilder = KeyStore.Builder
                        .newInstance("PKCS11", null,
                                new KeyStore.CallbackHandlerProtection(
                                        new SmartCardDialog()));
                builders.add(scBuilder);
            }

            // not using password protection
            KeyStore.Builder fsBuilder = KeyStore.Builder.newInstance(
                    _keyStore, new KeyStore.PasswordProtection(null));

            builders.add(fsBuilder);

            KeyStoreBuilderParameters params = new KeyStoreBuilderParameters(
                    builders);

            kmf.init(params);

            // find the X509TrustManager
            for (TrustManager manager : tmf.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    _trustManager.set((X509TrustManager) manager);
                    break;
                }
            }

            SSLContext ctx = SSLContext.getInstance("TLS");
            // A null SecureRandom makes the context use the default source.
            ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

            _sslSocketFactory.set(ctx.getSocketFactory());
        }

        // Listeners run after the synchronized block. When called from initialize, add or remove,
        // the caller still holds _lock while they run.
        KeyStoreEvent event = new KeyStoreEvent(SSL.class);

        for (KeyStoreListener l : _keyStoreListeners) {
            l.keyStoreEvent(event);
        }
    }

    public static void addKeyStoreListener(KeyStoreListener l) {
        _keyStoreListeners.add(l);
    }

    public static void removeKeyStoreListener(KeyStoreListener l) {
        _keyStoreListeners.remove(l);
    }

    public static void setUseSmartCard(boolean v) throws SSLException {
        // The flag is changed before the rebuild, so it stays set even when the rebuild throws.
        _useSmartCard = v;

        try {
            keyStoreUpdated();
        } catch (GeneralSecurityException e) {
            throw new SSLException(e);
        }
    }

    public static boolean isUseSmartCard() {
        return _useSmartCard;
    }

    /**
     * Builds a standalone factory that trusts only the given manager and offers no client keys.
     * The shared store and the default factory are left as they are.
     */
    public static SSLSocketFactory createSocketFactory(TrustManager manager)
            throws SSLException {

        try {
            SSLContext ctx = SSLContext.getInstance("TLS");

            ctx.init(null, new TrustManager[] {manager}, null);
            return ctx.getSocketFactory();
        } catch (GeneralSecurityException e) {
            throw new SSLException(e);
        }
    }

    public static X509TrustManager getTrustManager() {
        return _trustManager.get();
    }

    /**
     * Returns the default SSL socket factory.
     * 
     * @return The default SSL socket factory.
     */
    public static SSLSocketFactory getDefaultSocketFactory() {
        // Null before initialize has run.
        return _sslSocketFactory.get();
    }

    public static boolean isCertificateEntry(String alias) throws SSLException {
        synchronized (_lock) {
            try {
                return _keyStore.isCertificateEntry(alias);
            } catch (KeyStoreException e) {
                throw new SSLException(e);
            }
        }
    }

    public static List<String> list(boolean localOnly) throws SSLException {
        List<String> certs = new ArrayList<String>();
        KeyStore keys;

        // localOnly reads the file again on every call, so it lists only saved local entries. The
        // other branch lists the merged store, system CAs and session-only additions included.
        if (localOnly) {
            try {
                keys = createKeyStore(_keyStoreFile, KEY_STORE_PASSWORD);
            } catch (GeneralSecurityException e) {
                throw new SSLException(e);
            } catch (IOException e) {
                throw new SSLException(e);
            }
        } else {
            keys = _keyStore;
        }

        synchronized (_lock) {
            try {
                Enumeration<String> e = keys.aliases();

                while (e.hasMoreElements()) {
                    certs.add(e.nextElement());
                }
            } catch (KeyStoreException e) {
                throw new SSLException(e);
            }
        }

        return certs;
    }

    public static X509Certificate get(String alias) throws SSLException {
        try {
            // Not locked. A missing alias returns null, because null is not an X509Certificate.
            Certificate cert = _keyStore.getCertificate(alias);

            if (!(cert instanceof X509Certificate)) {
                return null;
            }

            return (X509Certificate) cert;
        } catch (KeyStoreException e) {
            throw new SSLException(e);
        }
    }

    public static void add(String alias, SSLCertificate cert,
            boolean saveToDisk) throws SSLException {

        synchronized (_lock) {
            try {
                // The in-memory entry is always set, replacing any entry under the same alias,
                // system CAs included.
                _keyStore.setCertificateEntry(alias, cert.getX509Certificate());

                // The file is re-read, given the new entry and rewritten as a whole. Without
                // saveToDisk the entry is gone after the next initialize.
                if (saveToDisk) {
                    KeyStore store = createKeyStore(_keyStoreFile, KEY_STORE_PASSWORD);

                    store.setCertificateEntry(alias, cert.getX509Certificate());
                    saveToDisk(store);
                }

                keyStoreUpdated();
            } catch (GeneralSecurityException e) {
                throw new SSLException(e);
            } catch (IOException e) {
                throw new SSLException(e);
            }
        }
    }

    public static void remove(String alias) throws SSLException {
        synchronized (_lock) {
            try {
                // Only certificate entries are removed. For any other alias nothing changes and no
                // rebuild happens.
                if (_keyStore.isCertificateEntry(alias)) {
                    _keyStore.deleteEntry(alias);

                    // If the alias came from the system file, it disappears from memory now but
                    // comes back on the next initialize, since only the local file is rewritten.
                    KeyStore store = createKeyStore(_keyStoreFile, KEY_STORE_PASSWORD);

                    store.deleteEntry(alias);
                    saveToDisk(store);
                    keyStoreUpdated();
                }
            } catch (GeneralSecurityException e) {
                throw new SSLException(e);
            } catch (IOException e) {
                throw new SSLException(e);
            }
        }
    }

    private static void saveToDisk(KeyStore store)
            throws GeneralSecurityException, IOException {
        synchronized (_lock) {
            // The file is truncated and fully rewritten with the given store's contents.
            FileOutputStream out = new FileOutputStream(_keyStoreFile);

            try {
                store.store(out, KEY_STORE_PASSWORD);
            } finally {
                if (out != null) {
                    out.close();
                }
            }
        }
    }

    private static KeyStore createKeyStore(File file, char[] passwd)
            throws GeneralSecurityException, IOException {

        KeyStore store = KeyStore.getInstance("JKS");

        // A file that is missing or zero-length gives an empty store.
        if (!file.exists() || (file.length() <= 0L)) {
            store.load(null);
        } else {
            InputStream input = new FileInputStream(file);

            try {
                store.load(input, passwd);
            } catch (IOException e) {
                // if null was passed for the password, then throw the error
                // because we really tried to load the cacerts file
                if (passwd == null) {
                    throw e;
                }

                // else, create a new empty key store with JKS
                store = KeyStore.getInstance("JKS");
                store.load(null);
            } finally {
                if (input != null) {
                    input.close();
                }
            }
        }

        return store;
    }
}
