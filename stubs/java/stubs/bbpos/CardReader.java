/*
 * Stand-in for the audio-jack card reader (a device) that the driver com.bbpos.cswiper talks to.
 * It sits at the other end of Robolectric's audio shadows: it hears each command frame the
 * driver plays through AudioTrack (F2F bits at 4000 bit/s in 8-bit stereo PCM), does what the
 * command asks and answers through AudioRecord with frames modulated the same way at 2000 bit/s
 * (16-bit mono, CRC-8 last). Card data, keys, KSN and the answers to APDUs and raw data are what
 * a test gives it; with its master key (3DES) it checks working keys against their KCVs and
 * encrypts tracks, PIN blocks and data. Its audio clock runs `speed` times faster than real time,
 * so the driver's timeouts (17 s for a swipe) pass in a moment.
 *
 * Start, in a Robolectric test: new CardReader(context).plug() (a headset with microphone goes
 * in, the reader on its audio path); unplug() takes it out.
 */
package stubs.bbpos;

import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioTrack;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class CardReader implements ShadowAudioTrack.OnAudioDataWrittenListener, ShadowAudioRecord.AudioRecordSource {
    private static final int RATE = 44100;
    private static final Pattern FRAME = Pattern.compile("0{8}((1[01]{8}0)+)");

    /** Key serial number, 10 bytes in hex. */
    public String ksn = "FFFF9876543210E00001";
    /** Master keys (hex) of the reader's two key slots, and the slot in use; slot 0 holds one. */
    public final String[] masterKeys = {"0123456789ABCDEFFEDCBA9876543210", null};
    public int keySlot = 0;
    /** Firmware version, product ID (0 in normal mode) and battery voltage in millivolts. */
    public int[] firmware = {3, 2, 1};
    public int productId = 0;
    public int batteryMillivolts = 3950;
    /** Track 2 of the card swiped once a swipe is enabled ("PAN=YYMM..."); null: none comes. */
    public String card;
    /** The digit at each PIN pad key location 1 to 10, two hex digits a location. */
    public String layout = "01040702050800030609";
    /** Answers (hex) to APDUs and to raw data (hex); a request with none goes unanswered. */
    public final Map<String, String> answers = new HashMap<>();
    /** Seconds from the end of a command to the answer, and from the answer to a swiped card. */
    public double replyDelay = 0.05;
    public double swipeDelay = 0.3;
    /** How many times faster than real time the microphone delivers samples. */
    public double speed = 20;

    private final Context context;
    private final SecureRandom random = new SecureRandom();
    private String pin = "";
    private short[] out = new short[0];
    private int outPosition;
    private AudioTrack carrier;
    private long due;

    public CardReader(Context context) {
        this.context = context;
    }

    public void plug() {
        ShadowAudioTrack.addAudioDataListener(this);
        ShadowAudioRecord.setSourceProvider(record -> this);
        headset(1);
    }

    public void unplug() {
        ShadowAudioTrack.removeAudioDataListener(this);
        headset(0);
    }

    private void headset(int state) {
        context.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state).putExtra("microphone", 1));
    }

    /** The driver plays a command: whatever the reader still had to say is dropped. */
    @Override
    public synchronized void onAudioDataWritten(AudioTrack track, byte[] pcm, AudioFormat format) {
        out = new short[0];
        outPosition = 0;
        carrier = track;
        pause(pcm.length / 2.0 / RATE + replyDelay);
        for (byte[] frame : demodulate(pcm, 4000)) {
            hear(frame);
        }
    }

    /** The microphone: silence until the command's track plays, then the answers, then silence. */
    @Override
    public int readInShortArray(short[] buffer, int offset, int size, boolean isBlocking) {
        synchronized (this) {
            if (carrier != null && carrier.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                carrier = null;
            }
            for (int i = 0; i < size; i++) {
                buffer[offset + i] = carrier == null && outPosition < out.length ? out[outPosition++] : 0;
            }
        }
        long now = System.nanoTime();
        due = Math.max(due, now - 20_000_000L) + (long) (size * 1e9 / (RATE * speed));
        if (due > now) {
            LockSupport.parkNanos(due - now);
        }
        return size;
    }

    private void hear(byte[] f) {
        byte[] key = hex(masterKeys[keySlot]);
        switch (f[0] & 255) {
            case 0x00: // device info
                say(0x00, new byte[]{(byte) firmware[0], (byte) firmware[1], (byte) firmware[2], 0x53, (byte) productId});
                break;
            case 0x09: // battery voltage
                say(0x09, new byte[]{(byte) (batteryMillivolts >> 8), (byte) batteryMillivolts});
                break;
            case 0x02: // KSN
                say(0x02, hex(ksn));
                break;
            case 0x07: // swipe with working keys: count, then index, key (16 bytes) and KCV (8) each
                swipe(key, keysValid(key, f, 5, f[4], 16), null);
                break;
            case 0x1E: // swipe with amount (4 bytes BCD), key length, count, then the keys as above
                swipe(key, keysValid(key, f, 10, f[9], f[8]), null);
                break;
            case 0x1C: // swipe with random number
                swipe(key, true, Arrays.copyOfRange(f, 4, f.length));
                break;
            case 0x10: // PIN entry: key locations are welcome
                pin = "";
                say(0xF1, new byte[]{1, 1});
                break;
            case 0x20: // PIN pad key location
                pinKey(key, f[4]);
                break;
            case 0x1F: // set master key, kept as sent: the stand-in has no transport key
                boolean length = f.length == 12 || f.length == 20 || f.length == 28;
                if (length) {
                    masterKeys[keySlot] = hex(Arrays.copyOfRange(f, 4, f.length));
                }
                say(0xF1, new byte[]{(byte) (length ? 1 : 0), 0});
                break;
            case 0x23: // select key slot
                boolean held = f[4] >= 0 && f[4] < masterKeys.length && masterKeys[f[4]] != null;
                keySlot = held ? f[4] : keySlot;
                say(0xF1, new byte[]{(byte) (held ? 1 : 0), 0});
                break;
            case 0x1A: // encrypt data under a fresh working key: KSN (16 bytes), key, data
                byte[] workingKey = new byte[16];
                random.nextBytes(workingKey);
                say(0x1A, concat(Arrays.copyOf(hex(ksn), 16), tdes(key, workingKey, true), tdes(workingKey, Arrays.copyOfRange(f, 4, f.length), true)));
                break;
            case 0x1B: // APDU: length (2 bytes), APDU
                reply(0x1B, hex(Arrays.copyOfRange(f, 6, 6 + u16(f, 4))));
                break;
            case 0x21: // batch APDU: length + 8 (2 bytes), NAD, delay (7 bytes), APDU
                reply(0x21, hex(Arrays.copyOfRange(f, 14, 6 + u16(f, 4))));
                break;
            case 0x22: // exchange data: length + 2 (2 bytes), type (2 bytes), data
                exchange(key, u16(f, 6), Arrays.copyOfRange(f, 8, 6 + u16(f, 4)));
                break;
            default:
        }
    }

    private boolean keysValid(byte[] key, byte[] f, int offset, int count, int keyLength) {
        for (int i = 0; i < count; i++, offset += keyLength + 9) {
            byte[] workingKey = tdes(key, Arrays.copyOfRange(f, offset + 1, offset + 1 + keyLength), false);
            if (!Arrays.equals(tdes(workingKey, new byte[8], true), Arrays.copyOfRange(f, offset + 1 + keyLength, offset + 9 + keyLength))) {
                return false;
            }
        }
        return true;
    }

    /** Acknowledges the swipe command, then sends the card: format 0x53, or 0x61 with a random number. */
    private void swipe(byte[] key, boolean keysValid, byte[] randomNumber) {
        say(0xF1, new byte[]{(byte) (keysValid ? 1 : 0), 0});
        if (!keysValid || card == null) {
            return;
        }
        pause(swipeDelay);
        byte[] tracks = tdes(key, Arrays.copyOf(card.getBytes(StandardCharsets.US_ASCII), 72), true);
        if (randomNumber == null) {
            say(0x53, tracks);
            return;
        }
        String pan = card.substring(0, card.indexOf('='));
        String masked = pan.substring(0, 6) + "X".repeat(pan.length() - 10) + pan.substring(pan.length() - 4);
        String expiry = card.substring(pan.length() + 1, pan.length() + 5);
        byte[] head = {0, 0, 0, 0, 72, 0, 0, 0, (byte) masked.length()};
        byte[] body = concat(head, tracks, Arrays.copyOf(randomNumber, 4), new byte[18],
                (masked + expiry).getBytes(StandardCharsets.US_ASCII), tdes(key, Arrays.copyOf(randomNumber, 8), true));
        say(0x61, Arrays.copyOf(body, 143));
    }

    /** Locations 1 to 10 are digits, 11 cancels, 12 enters the PIN and sends its EPB. */
    private void pinKey(byte[] key, int location) {
        if (location >= 1 && location <= 10) {
            pin += layout.charAt(2 * location - 1);
            say(0x98, new byte[]{10});
        } else if (location == 11) {
            say(0x98, new byte[]{12});
        } else if (pin.isEmpty()) {
            say(0x98, new byte[]{16});
        } else {
            say(0x98, new byte[]{13});
            pause(replyDelay);
            byte[] randomNumber = new byte[8];
            random.nextBytes(randomNumber);
            say(0x99, concat(hex(ksn), tdes(key, pinBlock(pin), true), randomNumber, new byte[]{(byte) pin.length()}));
        }
    }

    /** Type 1 is the ViPOS: 01 asks for the PIN pad layout, 02 for an EPB; type 0 is raw data. */
    private void exchange(byte[] key, int type, byte[] data) {
        byte[] payload;
        if (type == 1 && data[0] == 1) {
            payload = concat(new byte[]{1, 1}, hex(layout));
        } else if (type == 1 && data[0] == 2) {
            byte[] block = pinBlock(hex(Arrays.copyOfRange(data, 10, 10 + data[9])));
            for (int i = 0; i < 8; i++) {
                block[i] ^= data[1 + i];
            }
            payload = concat(new byte[]{2, 1}, tdes(key, block, true));
        } else if (type == 0 && answers.containsKey(hex(data))) {
            payload = hex(answers.get(hex(data)));
        } else {
            return;
        }
        say(0x22, exchangeBody(type, payload));
    }

    /** Body of an exchange data answer: length + 3, command set, payload, check of two CRC-16s. */
    public static byte[] exchangeBody(int commandSet, byte[] payload) {
        int length = payload.length + 3;
        int sum = crc16(payload, 0x1234) + crc16(payload, 0x5678);
        return concat(new byte[]{(byte) (length >> 8), (byte) length, (byte) (commandSet >> 8), (byte) commandSet},
                payload, new byte[]{(byte) ((sum >> 8) ^ sum)});
    }

    private void reply(int code, String request) {
        if (answers.containsKey(request)) {
            say(code, hex(answers.get(request)));
        }
    }

    /** Says a frame, after the pauses before it. */
    private void say(int code, byte[] body) {
        append(modulate(frame(code, body), 2000));
    }

    /** An answer frame: code, length, body, CRC-8 of them. */
    public static byte[] frame(int code, byte[] body) {
        return withCrc(concat(new byte[]{(byte) code, (byte) body.length}, body));
    }

    /** The bytes and their CRC-8 (polynomial 0x07). */
    public static byte[] withCrc(byte[] bytes) {
        int crc = 0;
        for (byte b : bytes) {
            crc ^= b & 255;
            for (int k = 0; k < 8; k++) {
                crc = ((crc & 0x80) != 0 ? (crc << 1) ^ 0x07 : crc << 1) & 255;
            }
        }
        return concat(bytes, new byte[]{(byte) crc});
    }

    private void pause(double seconds) {
        append(new short[(int) (seconds * RATE)]);
    }

    private void append(short[] samples) {
        short[] joined = Arrays.copyOf(out, out.length + samples.length);
        System.arraycopy(samples, 0, joined, out.length, samples.length);
        out = joined;
    }

    /** F2F (see the driver's PacketEncoder) in 16-bit mono, 16 zero bits before and after. */
    static short[] modulate(byte[] frame, double bitRate) {
        StringBuilder bits = new StringBuilder("0000000000000000");
        for (byte b : frame) {
            bits.append('1');
            for (int i = 0; i < 8; i++) {
                bits.append((b >> i) & 1);
            }
            bits.append('0');
        }
        bits.append("0000000000000000");
        double bitSamples = RATE / bitRate;
        short[] pcm = new short[(int) Math.ceil(bits.length() * bitSamples)];
        double start = 0;
        int sign = 16000;
        for (int b = 0; b < bits.length(); b++) {
            int halves = bits.charAt(b) == '1' ? 2 : 1;
            for (int h = 0; h < halves; h++, start += bitSamples / halves, sign = -sign) {
                for (int i = (int) Math.ceil(start - 0.5); i + 0.5 < start + bitSamples / halves && i < pcm.length; i++) {
                    pcm[i] = (short) (sign * Math.sin(Math.PI * (i + 0.5 - start) * halves / bitSamples));
                }
            }
        }
        return pcm;
    }

    /** The frames F2F coded at bitRate in 8-bit stereo PCM, told by the spacing of zero crossings. */
    static List<byte[]> demodulate(byte[] pcm, double bitRate) {
        double bitSamples = RATE / bitRate;
        StringBuilder bits = new StringBuilder();
        boolean positive = true;
        boolean half = false;
        int run = 0;
        for (int i = 0; i < pcm.length; i += 2) {
            run++;
            if (((pcm[i] & 255) >= 128) != positive) {
                positive = !positive;
                if (run < 0.75 * bitSamples) {
                    half = !half;
                    bits.append(half ? "" : "1");
                } else {
                    bits.append(run < 1.5 * bitSamples && !half ? '0' : '-');
                    half = false;
                }
                run = 0;
            }
        }
        List<byte[]> frames = new ArrayList<>();
        Matcher m = FRAME.matcher(bits);
        while (m.find()) {
            String s = m.group(1);
            byte[] frame = new byte[s.length() / 10];
            for (int i = 0; i < frame.length; i++) {
                frame[i] = (byte) Integer.parseInt(new StringBuilder(s.substring(10 * i + 1, 10 * i + 9)).reverse().toString(), 2);
            }
            frames.add(frame);
        }
        return frames;
    }

    /** ISO 9564 format 0 style block without the PAN: 0, length, digits, F padding. */
    public static byte[] pinBlock(String digits) {
        return hex(("0" + Integer.toHexString(digits.length()) + digits + "FFFFFFFFFFFFFF").substring(0, 16));
    }

    /** 3DES in ECB mode with a key of 8, 16 or 24 bytes. */
    public static byte[] tdes(byte[] key, byte[] data, boolean encrypt) {
        byte[] k = new byte[24];
        for (int i = 0; i < k.length; i++) {
            k[i] = key[i % key.length];
        }
        try {
            Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
            cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(k, "DESede"));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int crc16(byte[] data, int crc) {
        for (byte b : data) {
            crc ^= (b & 255) << 8;
            for (int k = 0; k < 8; k++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }

    private static int u16(byte[] data, int offset) {
        return (data[offset] & 255) << 8 | data[offset + 1] & 255;
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            joined.write(part, 0, part.length);
        }
        return joined.toByteArray();
    }

    public static byte[] hex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    public static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02X", b & 255));
        }
        return hex.toString();
    }
}
