/*
 * Extracts single JPEG frames from a camera byte stream. Each read marks the buffered stream and
 * scans for the JPEG start bytes to measure the part header. It then rereads that header and takes
 * the frame length from its Content-Length line, or else from a scan to the JPEG end bytes.
 * Finally it resets and reads exactly that many frame bytes. Scanned bytes are replayed through
 * mark and reset, with a 40100-byte mark limit.
 */
package app.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Utility trieda: cita data z DatainputStream a vytvara bitmapu z prijatych bytov
 */
public class JpegFrameReader extends DataInputStream {
    public final byte[] startMarker = {(byte) 0xFF, (byte) 0xD8};
    public final byte[] endMarker = {(byte) 0xFF, (byte) 0xD9};
    public final String contentLengthKey = "Content-Length";
    public final String contentLengthLowerKey = "Content-length";
    public int frameLength = -1;

    public JpegFrameReader(InputStream is) {
        // Buffering lets mark and reset replay the scanned bytes.
        super(new BufferedInputStream(is, 40100));
    }

    /**
     * Prejde bytestreamom a hľadá postupnosť bajtov daného markera
     *
     * @return vrati pozicu v bytovom streame za koncom markera, alebo -1
     */
    public int findMarkerEnd(DataInputStream stream, byte[] marker) {
        int i;
        int markerIndex;
        try {

            // Returns the number of bytes consumed through the last marker byte. Scanning stops
            // after 40100 bytes or on a read error, and both give -1. Example: 60 header bytes
            // followed by FF D8 returns 62.
            for (markerIndex = 0, i = 0; i < 40100; i++) {
                if ((byte) stream.readUnsignedByte() == marker[markerIndex]) {
                    markerIndex++;
                    if (markerIndex == marker.length) {
                        return i + 1;
                    }
                } else {
                    markerIndex = 0;
                }
            }
            return -1;
        } catch (java.io.IOException e) {
            return -1;
        }
    }

    public int findMarkerStart(DataInputStream stream, byte[] marker) {
        int marker_end = this.findMarkerEnd(stream, marker);
        // Subtracting the marker length gives the number of bytes before the marker, which is the
        // header length, e.g. 62 - 2 = 60. A result of -1 passes through unchanged.
        return marker_end > 0 ? marker_end - marker.length : marker_end;
    }

    @Override
    public void close() {
        try {
            super.close();
        } catch (java.io.IOException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Funkcia prijme stream dat a sa pokusi vytvorit z toho cast jedneho framu kamery
     */
    public Bitmap readBitmap() throws java.io.IOException {
        ByteArrayInputStream stream;
        Bitmap frame;
        byte[] frameData;

        this.mark(40100);

        int start_marker_end = findMarkerStart(this, startMarker);
        if (start_marker_end == -1) {
            return null;
        }
        this.reset();
        frameData = new byte[start_marker_end];
        this.readFully(frameData);

        try {
            // A header without either Content-Length key makes parseInt receive null and throw
            // NumberFormatException. An empty header, as when the marker sits at offset 0, takes
            // the same path.
            frameLength = parseContentLength(frameData);
        } catch (NumberFormatException except_ignored) {
            // frame nema contentlength ale end marker
            this.frameLength = findMarkerEnd(this, endMarker);
            if (this.frameLength == -1) {
                return null;
            }
        }
        // The end-marker scan counts from just after the header, so its result is the whole JPEG
        // length including FF D8 and FF D9. Resetting and skipping the header then lands on the
        // first frame byte.
        this.reset();

        frameData = new byte[frameLength];
        this.skipBytes(start_marker_end);
        this.readFully(frameData);

        stream = new ByteArrayInputStream(frameData);

        frame = BitmapFactory.decodeStream(stream);

        return frame;
    }

    public int parseContentLength(byte[] header) throws java.io.IOException {
        ByteArrayInputStream headerStream = new ByteArrayInputStream(header);
        Properties props = new Properties();
        int frame_length;

        props.load(headerStream);
        // The lowercase-l spelling is checked first. Properties.load splits each header line at
        // the colon, so "Content-Length: 5000" maps to 5000.
        if (props.containsKey(contentLengthLowerKey))
            frame_length = Integer.parseInt(props.getProperty(contentLengthLowerKey));
        else
            frame_length = Integer.parseInt(props.getProperty(contentLengthKey));

        return frame_length;
    }

    public ByteArrayInputStream readFrameStream() throws java.io.IOException {
        byte[] headerData;
        byte[] frameData;
        ByteArrayInputStream frame;

        // Same steps as readBitmap, but the frame bytes are returned undecoded.
        this.mark(40100);

        int start_marker_end = findMarkerStart(this, startMarker);
        if (start_marker_end == -1) {
            return null;
        }
        this.reset();
        headerData = new byte[start_marker_end];
        this.readFully(headerData);

        try {
            frameLength = parseContentLength(headerData);
        } catch (NumberFormatException except_ignored) {
            // frame nema contentlength ale len end marker
            this.frameLength = findMarkerEnd(this, endMarker);
            if (this.frameLength == -1) {
                return null;
            }
        }
        this.reset();

        frameData = new byte[frameLength];
        this.skipBytes(start_marker_end);
        this.readFully(frameData);

        frame = new ByteArrayInputStream(frameData);

        return frame;
    }
}
