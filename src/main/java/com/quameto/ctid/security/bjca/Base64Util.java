package com.quameto.ctid.security.bjca;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import sun.misc.BASE64Decoder;
import sun.misc.BASE64Encoder;

public class Base64Util {
     /**
	  * 编码
	  * @param inStream
	  * @param outStream
	  * @throws IOException
	  */
	 public void base64Encode(InputStream inStream,OutputStream outStream) throws IOException{
	  BASE64Encoder encode=new BASE64Encoder();
	  encode.encodeBuffer(inStream, outStream);
	 }
	 
	 /**
	  * 解码
	  * @param inStream
	  * @param outStream
	  * @throws IOException
	  */
	 public void base64Decode(InputStream inStream,OutputStream outStream) throws IOException{
	  BASE64Decoder decode=new BASE64Decoder();
	  decode.decodeBuffer(inStream, outStream);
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

			BASE64Decoder oDecoder = new BASE64Decoder();  

			try{

				bData = oDecoder.decodeBuffer(data);  

			}catch(Exception e){

				e.printStackTrace();

			}
			return bData;
		}
}
