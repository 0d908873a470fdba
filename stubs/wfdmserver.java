// Stand-in for the remote violation-code server, which cannot be had here.
// Start: java stubs/wfdmserver.java [port]   (default 8080)
// Answers GET /getdm?dm=CODE&packet=... with fk<#>jf<#>xw from wfdm.txt beside this file,
// and with an empty body for a code it does not know.
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public class wfdmserver{

	public static void main(String[] args) throws Exception
	{
		int port=args.length>0?Integer.parseInt(args[0]):8080;
		Path data=Path.of(wfdmserver.class.getProtectionDomain().getCodeSource().getLocation().toURI()).resolveSibling("wfdm.txt");
		Map<String,String> codes=new HashMap<String,String>();
		for(String line:Files.readAllLines(data,StandardCharsets.UTF_8))
		{
			String[] f=line.split("\t");//dm fk jf xw
			if(f.length==4)codes.put(f[0],f[1]+"<#>"+f[2]+"<#>"+f[3]);
		}
		HttpServer server=HttpServer.create(new InetSocketAddress("localhost",port),0);
		server.createContext("/getdm",ex->{
			String dm="";
			String query=ex.getRequestURI().getQuery();
			for(String pair:query==null?new String[0]:query.split("&"))
			{
				if(pair.startsWith("dm="))dm=pair.substring(3);
			}
			byte[] body=codes.getOrDefault(dm,"").getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200,body.length==0?-1:body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		System.out.println("wfdmserver on port "+port);
	}
}
