package ro.evvono.dvt.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Does exactly what {@link DigestInputStream} does, but it also provides a {@link #getMD5()} method.
 *
 */
public class MD5InputStream extends DigestInputStream {
    /**
     * Kept only so callers can tell which file the digest belongs to. The second constructor
     * allows it to be null.
     */
    private File  file     = null;
    private boolean isClosed;

    /**
     * Instantiates a new mD5 input stream.
     *
     * @param file
     *            the file
     * @throws NoSuchAlgorithmException
     *             the no such algorithm exception
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
    public MD5InputStream(File file) throws NoSuchAlgorithmException, IOException {
        // The stream is opened before the digest is looked up, so it stays open if MD5 is
        // unavailable.
        super(FileInputStreamUtils.createStream(file), MessageDigest.getInstance("MD5"));
        this.file = file;
    }

    /**
     * Instantiates a new mD5 input stream.
     *
     * @param is
     *            the is
     * @param file
     *            the file
     * @throws NoSuchAlgorithmException
     *             the no such algorithm exception
     */
    public MD5InputStream(InputStream is, File file) throws NoSuchAlgorithmException {
        super(is, MessageDigest.getInstance("MD5"));
        this.file = file;
    }

    /**
     * Gets the MD5.
     *
     * @return the MD5
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
    public byte[] getMD5() throws IOException {
        // MessageDigest.digest resets the digest, so a second call without further reads returns
        // the hash of no data.
        MessageDigest md = getMessageDigest();
        return md.digest();
    }

    /**
     * Gets the file.
     *
     * @return the file
     */
    public File getFile() {
        return file;
    }

    public boolean isClosed() {
        return isClosed;
    }

    @Override
    public void close() throws IOException {
        super.close();
        isClosed = true;
    }
}
