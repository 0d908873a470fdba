/*
 * Fetches the body of a GET to the getdm endpoint with the caller's query appended, returning an
 * empty string on a non-200 status, a timeout or any exception.
 */
package com.landerex;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class http{

	public String getdm(String query)
	{
		try
		{
			// The base URL must end in a slash, since "getdm?" is appended to it directly.
			String server=System.getProperty("landerex.server","http://localhost:8080/");
			HttpURLConnection conn=(HttpURLConnection)new URL(server+"getdm?"+query).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			if(conn.getResponseCode()!=HttpURLConnection.HTTP_OK)return "";
			InputStream in=conn.getInputStream();
			ByteArrayOutputStream out=new ByteArrayOutputStream();
			byte[] buf=new byte[1024];
			for(int n;(n=in.read(buf))>0;)out.write(buf,0,n);
			in.close();
			return out.toString("UTF-8");
		}catch(Exception e){
		}
		return "";
	}
}
