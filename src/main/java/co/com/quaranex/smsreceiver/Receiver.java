/*
 * Reads incoming SMS broadcasts, keeps the text from one sender, and extracts its digits into the
 * static otp field when that text contains either expected registration message. onReceive writes
 * the field through setOtp and getOtp reads it, so the value is shared across the process and
 * stays "" until a matching message arrives.
 */
package co.com.quaranex.smsreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.util.Log;

public class Receiver extends BroadcastReceiver{
	
	static final String ACTION = Telephony.Sms.Intents.SMS_RECEIVED_ACTION;
	public static Receiver otpObject = null;
	public static String otp = "";
	
	@Override
	public void onReceive(Context context, Intent intent){
		Log.d("TAG", "OTP - Entra al metodo onReceive");
		String msjBM = "Por su seguridad, le recomendamos no compartir este código con terceros. Su código para completar el proceso de registro es";
		String msjTM = "Por su seguridad, le recomendamos no compartir este codigo con terceros. Codigo de registro para Token Movil:";
		// Only SMS-received broadcasts are handled; any other action falls through without effect.
		if (intent.getAction().equals(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)){
			Bundle bundle = intent.getExtras();
			Log.d("TAG", "OTP - Entra al metodo");
			if (bundle != null){
				Object[] mensaje = (Object[])bundle.get("pdus");
				final SmsMessage[] mensajes = new SmsMessage[mensaje.length];
				for (int i = 0; i < mensaje.length; i++){
					mensajes[i] = SmsMessage.createFromPdu((byte[])mensaje[i]);
				}
				// Parts from the same sender are appended in PDU order, so a long message split
				// across several PDUs is matched as one text.
				StringBuilder cuerpo = new StringBuilder();
				for (SmsMessage msg : mensajes){
				    	String phNum = msg.getDisplayOriginatingAddress();
				    	Log.d("TAG", "OTP - phNum: "+phNum);
				    	// A leading plus is removed so that "+85264" and "85264" compare equal.
				    	if(phNum.startsWith("+")){
				    	    phNum = phNum.substring(1, phNum.length());
				    	}
				    	if("85264".contentEquals(phNum)){
				    	Log.d("TAG", "OTP - ENTRO 2 "+msg.getMessageBody().contains("Por su seguridad, le recomendamos no compartir este codigo con terceros. Codigo de registro para Token Movil:"));
						cuerpo.append(msg.getMessageBody());
				    	}
				}
				String cuerpoMsj = cuerpo.toString();
				//Validar mensaje - Solo aplica para BM
				//Aplica para Token Movil
				if(cuerpoMsj.contains(msjBM) || cuerpoMsj.contains(msjTM)){
					// Each run of non-digits becomes one space and the ends are trimmed, e.g. a
					// body ending "registro es 482913." yields "482913"; any other digits in the
					// text would stay, separated by spaces.
					setOtp(cuerpoMsj.replaceAll("[^0-9]+", " ").trim());
					Log.d("TAG", "OTP - OTP recibido");
				}
			}
		}
	}
	public static String getOtp() {
		return otp;
	}
	/**
	 * A later matching message overwrites the value set by an earlier one.
	 */
	public static void setOtp(String otpSet) {
		otp = otpSet;
	}
	
}
