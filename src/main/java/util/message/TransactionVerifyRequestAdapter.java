/*
 * Presents an out-of-band transaction verify request through the TransactionVerifyRequest
 * interface: each getter casts the wrapped message held by IncomingMessageWrapper to
 * OobTransactionVerifyRequest and returns its value, turning content into a byte array or String
 * where needed. Apart from the constructor and rethrow, every method steps the shared static
 * counters counterA and counterB modulo 128, and several throw instead of returning when a
 * computed step has the wrong parity, so a call's outcome depends on counter values left by
 * earlier calls. createResponse builds the reply from the same wrapped message, and the MIME type
 * comes from the private decodeString helper.
 */
package util.message;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ViewConfiguration;

import com.welrotec.idp.mobile.fasttrack.messenger.message.IncomingMessage;
import com.welrotec.idp.mobile.fasttrack.messenger.message.TransactionVerifyRequest;
import com.welrotec.idp.mobile.fasttrack.messenger.message.TransactionVerifyResponse;
import com.welrotec.idp.mobile.oob.message.OobTransactionVerifyRequest;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import util.fasttrack.ArgumentChecker;

/**
 * Adapts an OobTransactionVerifyRequest to the TransactionVerifyRequest
 * interface by delegating to it.
 */
public class TransactionVerifyRequestAdapter extends IncomingMessageWrapper
  implements TransactionVerifyRequest
{
   /**
    * Lookup table indexed by each input code plus or minus the offset; decodeKey is then
    * subtracted from the character found there.
    */
   private static char[] decodeTable;
   private static int decodeKey;
   private static boolean mapBytes;
   private static boolean mapChars;
   // Counters stepped on every call; a step of the wrong parity fails on purpose in some places.
   private static int counterA;
   private static int counterB;

   static
   {
      decodeTable = new char[] {};
      decodeKey = 252;
      mapBytes = true;
      mapChars = true;
      counterA = 0;
      // With counterB starting at 1, a first getContentType call computes step 1 + 71 = 72, which
      // is even, so it returns normally.
      counterB = 1;
   }

   /**
    * Creates the adapter.
    *
    * @param request message to wrap
    */
   public TransactionVerifyRequestAdapter(OobTransactionVerifyRequest request)
   {
      // Every getter below casts this inherited field back to OobTransactionVerifyRequest.
      this.wrapped = request;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public @NonNull String getLocale()
   {
      // Traced from the initial values: counterB becomes 51, then counterA becomes (51 + 85) % 128
      // = 8; this method has no parity check.
      counterB = (counterA + 51) % 128;
      String value = ((OobTransactionVerifyRequest) this.wrapped).getLocale();
      counterA = (counterB + 85) % 128;
      return value;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public @NonNull String getContentType()
   {
      counterA = (counterB + 81) % 128;
      String value = ((OobTransactionVerifyRequest) this.wrapped).getContentType();
      int step = counterB + 71;
      counterA = step % 128;
      if (step % 2 != 0)
      {
         throw new NullPointerException();
      }
      return value;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public @NonNull byte[] getContent()
   {
      int step = counterB + 115;
      counterA = step % 128;
      // The content is fetched and copied to a byte array before either parity check, so the
      // delegate is called even when the method then throws.
      byte[] value = ((OobTransactionVerifyRequest) this.wrapped).getContent().toByteArray();
      // Both checks add an odd number (115, then 63) to counterB, which this method does not
      // change, so the two steps share parity: either both pass or the first one throws.
      if (step % 2 != 0)
      {
         throw new NullPointerException();
      }
      step = counterB + 63;
      counterA = step % 128;
      if (step % 2 != 0)
      {
         throw new ArithmeticException();
      }
      return value;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public @NonNull String getContentString()
   {
      counterB = (counterA + 109) % 128;
      String value = ((OobTransactionVerifyRequest) this.wrapped).getContentStr().toString();
      counterA = (counterB + 5) % 128;
      return value;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public @NonNull String getContentString(@NonNull String charsetName)
   {
      counterB = (counterA + 89) % 128;
      // The charset name is checked before the delegate is called.
      ArgumentChecker.checkNotNull(charsetName);
      String value = ((OobTransactionVerifyRequest) this.wrapped).getContentStr(charsetName).toString();
      counterB = (counterA + 117) % 128;
      return value;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public @NonNull String getSubject()
   {
      int step = counterB + 31;
      counterA = step % 128;
      String value = ((OobTransactionVerifyRequest) this.wrapped).getSubject().toString();
      if (step % 2 != 0)
      {
         throw new NullPointerException();
      }
      counterB = (counterA + 77) % 128;
      return value;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public @NonNull TransactionVerifyResponse createResponse(
      @NonNull TransactionVerifyResponse.TransactionVerifyResponseValue verifyResponse,
      @Nullable Map<String, String> meta)
   {
      ArgumentChecker.checkNotNull(verifyResponse);
      OobVerifyResponse oobVerifyResponse =
         new OobVerifyResponse(this.wrapped, verifyResponse, meta);
      // meta may be null and is passed to OobVerifyResponse as given.
      counterB = (counterA + 47) % 128;
      return oobVerifyResponse;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public @NonNull IncomingMessage.Type getMessageType()
   {
      counterB = (counterA + 81) % 128;
      IncomingMessage.Type type = IncomingMessage.Type.TRANSACTION_VERIFY_REQUEST;
      int step = counterB + 53;
      counterA = step % 128;
      if (step % 2 != 0)
      {
         throw new NullPointerException();
      }
      return type;
   }

   @Override
   public Map<String, String> getMeta() {
      int step = counterA + 61;
      counterB = step % 128;
      Map<String, String> meta = ((OobTransactionVerifyRequest)this.wrapped).getMeta();
      // These checks throw on an even step; both steps add an odd number (61, then 13) to
      // counterA, which is unchanged here, so the two checks always agree.
      if (step % 2 == 0) {
         throw new NullPointerException();
      }
      step = counterA + 13;
      counterB = step % 128;
      if (step % 2 == 0) {
         throw new NullPointerException();
      }
      return meta;
   }

   @Override
   public String getMessageMIMEType() {
      counterB = (counterA + 9) % 128;
      // Any touch slop below 256 shifts to 0, giving an offset of 127; intern() returns the
      // canonical shared instance of the result.
      String value = decodeString(0x7f - (ViewConfiguration.getTouchSlop() >> 8), null,
         null,
         "").intern();
      counterA = (counterB + 47) % 128;
      return value;
   }

   /**
    * Decodes a string through the decode table, from bytes, chars or ints,
    * read back to front.
    */
   private static String decodeString(int offset, int[] intValues,
      String strValue, String byteValue)
   {
      int step = counterB + 71;
      counterA = step % 128;
      if (step % 2 != 0)
      {
         throw new NullPointerException();
      }
      byte[] barray = null;
      if (byteValue != null)
      {
         try
         {
            // ISO-8859-1 maps each char from 0 to 255 to one byte, giving one entry per character;
            // Java bytes are signed, so chars above 127 become negative values before the offset
            // is added.
            barray = byteValue.getBytes("ISO-8859-1");
         }
         catch (UnsupportedEncodingException exc)
         {
            // rethrow never returns; the throw keyword here only satisfies the compiler.
            throw rethrow(exc);
         }
      }
      char[] carray = strValue != null ? strValue.toCharArray() : null;
      char[] table = decodeTable;
      int lKey = decodeKey;

      if (mapBytes)
      {
         step = counterB + 107;
         counterA = step % 128;
         int length = barray.length;
         char[] chars = new char[length];
         // An odd step leaves the first character unset.
         for (int i = step % 2 != 0 ? 1 : 0; i < length; i++)
         {
            // Output position i reads input position length - 1 - i, so the result is reversed;
            // for length 3, chars[0] comes from barray[2].
            chars[i] = (char) (table[barray[length - 1 - i] + offset] - lKey);
         }
         return new String(chars);
      }

      if (mapChars)
      {
         counterB = (counterA + 11) % 128;
         int length = carray.length;
         char[] chars = new char[length];
         for (int i = 0; i < length; i++)
         {
            // The char and int paths subtract the offset where the byte path adds it.
            chars[i] = (char) (table[carray[length - 1 - i] - offset] - lKey);
         }
         String result = new String(chars);
         counterA = (counterB + 121) % 128;
         return result;
      }

      int length = intValues.length;
      char[] chars = new char[length];
      for (int i = 0; i < length; i++)
      {
         chars[i] = (char) (table[intValues[length - 1 - i] - offset] - lKey);
      }
      return new String(chars);
   }

   /**
    * Throws the given throwable unchanged, whether checked or not.
    */
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
   {
      // The cast to T is erased at run time, so the original throwable, checked or not, propagates
      // without being wrapped.
      throw (T) thrown;
   }
}
