package co.com.quaranex.smsreceiver;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.provider.Telephony;

import com.quaranex.token.ApacheHttpRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;

@RunWith(ApacheHttpRunner.class)
public class ReceiverTest {
    /**
     * The code digits are the last six characters. substring(80) starts inside "Codigo de", so the
     * whole code lands in the second part.
     */
    private static final String BODY = "Por su seguridad, le recomendamos no compartir este codigo con terceros. "
            + "Codigo de registro para Token Movil: 482913";

    /** A GSM SMS-DELIVER PDU from a short numeric sender, 7-bit text (ASCII letters, digits and punctuation only). */
    static byte[] pdu(String sender, String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0);                       // no SMSC
        out.write(0x04);                    // SMS-DELIVER
        // The address length counts digits, not bytes.
        out.write(sender.length());
        out.write(0x81);
        // Digits go two per byte with the nibbles swapped, and an odd count is padded with F.
        // "85264" becomes 0x58, 0x62, 0xF4.
        String digits = sender.length() % 2 == 0 ? sender : sender + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            out.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        out.write(0);                       // PID
        out.write(0);                       // DCS: GSM 7-bit
        for (int i = 0; i < 7; i++) out.write(0x11); // time stamp
        // The user data length counts 7-bit characters, not bytes.
        out.write(text.length());
        int acc = 0, bits = 0;
        for (char c : text.toCharArray()) {
            // Each character's 7 bits are packed on top of the bits left over. For 'A' then 'B',
            // 0x41 | 0x42 << 7 = 0x2141, which emits byte 0x41 and keeps 0x21 with 6 bits.
            acc |= (c & 0x7f) << bits;
            bits += 7;
            while (bits >= 8) { out.write(acc & 0xff); acc >>>= 8; bits -= 8; }
        }
        // Leftover bits are flushed into one last byte. n characters take ceil(7n/8) bytes.
        if (bits > 0) out.write(acc & 0xff);
        return out.toByteArray();
    }

    private static void deliver(String sender, String text) {
        Intent intent = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        intent.putExtra("pdus", new Object[] {pdu(sender, text)});
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void keepsTheCodeFromTheBankSenderOnly() {
        // The code is held statically across tests, so each test clears it first.
        Receiver.setOtp("");
        deliver("99999", BODY);
        assertEquals("", Receiver.getOtp());
        deliver("85264", BODY);
        assertEquals("482913", Receiver.getOtp());
    }

    @Test
    public void keepsTheCodeOfAMessageSplitInTwoParts() {
        Receiver.setOtp("");
        Intent intent = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        // Both parts travel in one intent's "pdus" array, the way a multi-part message arrives.
        intent.putExtra("pdus", new Object[] {pdu("85264", BODY.substring(0, 80)), pdu("85264", BODY.substring(80))});
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
        assertEquals("482913", Receiver.getOtp());
    }
}
