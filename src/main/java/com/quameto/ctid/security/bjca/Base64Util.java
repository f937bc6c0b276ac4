/*
 * Converts between bytes and Base64 text. The stream methods use the JDK MIME codec,
 * BJS_EncodeBase64 uses the Bouncy Castle encoder, and BJS_DecodeBase64 uses the JDK MIME decoder.
 */
package com.quameto.ctid.security.bjca;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Base64;

import org.bouncycastle.util.encoders.Base64Encoder;

public class Base64Util {
     /**
	  * 编码
	  * @param inStream
	  * @param outStream
	  * @throws IOException
	  */
	 public void base64Encode(InputStream inStream,OutputStream outStream) throws IOException{
	  // The whole input is read into memory. The MIME encoder splits its output into lines of 76
	  // characters separated by CRLF, and neither stream is closed.
	  outStream.write(Base64.getMimeEncoder().encode(inStream.readAllBytes()));
	 }
	 
	 /**
	  * 解码
	  * @param inStream
	  * @param outStream
	  * @throws IOException
	  */
	 public void base64Decode(InputStream inStream,OutputStream outStream) throws IOException{
	  outStream.write(Base64.getMimeDecoder().decode(inStream.readAllBytes()));
	 }
	 public String BJS_EncodeBase64(byte[] data)
		{
			OutputStream out = new ByteArrayOutputStream();
			 Base64Encoder base64En = new Base64Encoder();
			try
			{
				 base64En.encode(data, 0, data.length, out);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			return out.toString();
			
		}
		//BASE64编码
	public String BJS_EncodeBase64(byte[] data,int len)
		{
			 OutputStream out = new ByteArrayOutputStream();
			 Base64Encoder base64En = new Base64Encoder();
			try
			{
				 base64En.encode(data, 0, len, out);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			return out.toString();
		}
		//BASE64解码
	public byte[] BJS_DecodeBase64(String data)
		{

			byte[] bData = null;

			try{

				// The MIME decoder skips characters outside the Base64 alphabet, such as line
				// breaks. On any error, including null input, the exception is printed and null is
				// returned.
				bData = Base64.getMimeDecoder().decode(data);

			}catch(Exception e){

				e.printStackTrace();

			}
			return bData;
		}
}
