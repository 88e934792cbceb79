// Stand-in for the Google Drive v2 server (stubs/): answers the requests that the app's real Drive client
// sends, over HTTPS on 127.0.0.1:443; the test JVM's hosts file (stubs/hosts) maps www.googleapis.com
// there, and its trust store (stubs/googleapis.jks) holds this server's certificate and key. Files live
// in memory: about, files list (by parent, in pages), get, download, and insert and update through
// resumable uploads. A request without a bearer token is refused.
package com.fenvera.ue3game;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.conscrypt.Conscrypt;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class DriveServer
{
	private static final String ROOT = "https://www.googleapis.com";
	private static final String DOWNLOAD = "/download/drive/v2/files/";
	private static final Map<String, JsonObject> Files = new LinkedHashMap<String, JsonObject>();
	private static final Map<String, byte[]> Contents = new HashMap<String, byte[]>();
	// Upload id -> the metadata that the upload started with, and the id of the file it updates, if any.
	private static final Map<String, JsonObject> Uploads = new HashMap<String, JsonObject>();
	private static final Map<String, String> UploadTargets = new HashMap<String, String>();
	private static int LastId = 0;
	private static HttpsServer Server = null;

	// Starts the server once per JVM; each call empties it.
	public static void Start() throws Exception
	{
		Files.clear();
		Contents.clear();
		Uploads.clear();
		UploadTargets.clear();
		if (Server != null)
		{
			return;
		}
		char[] Password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		KeyStore Keys = KeyStore.getInstance("JKS");
		try (InputStream In = new FileInputStream(System.getProperty("javax.net.ssl.trustStore")))
		{
			Keys.load(In, Password);
		}
		KeyManagerFactory KeyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		KeyManagers.init(Keys, Password);
		// Conscrypt's engine: a SunJSSE server engine breaks once Robolectric has put Conscrypt first.
		SSLContext Tls = SSLContext.getInstance("TLS", Conscrypt.newProvider());
		Tls.init(KeyManagers.getKeyManagers(), null, null);
		Server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		Server.setHttpsConfigurator(new HttpsConfigurator(Tls));
		Server.createContext("/", DriveServer::Handle);
		Server.start();
	}

	// Requests are handled one at a time, on the server's dispatcher thread.
	private static void Handle(HttpExchange Exchange) throws IOException
	{
		String Method = Exchange.getRequestMethod();
		String Path = Exchange.getRequestURI().getPath();
		Map<String, String> Query = new HashMap<String, String>();
		if (Exchange.getRequestURI().getRawQuery() != null)
		{
			for (String Pair : Exchange.getRequestURI().getRawQuery().split("&"))
			{
				String[] KeyValue = Pair.split("=", 2);
				Query.put(KeyValue[0], KeyValue.length > 1 ? URLDecoder.decode(KeyValue[1], StandardCharsets.UTF_8) : "");
			}
		}
		InputStream BodyStream = Exchange.getRequestBody();
		if ("gzip".equals(Exchange.getRequestHeaders().getFirst("Content-Encoding")))
		{
			BodyStream = new GZIPInputStream(BodyStream);
		}
		byte[] Body = BodyStream.readAllBytes();
		String Authorization = Exchange.getRequestHeaders().getFirst("Authorization");
		String FileId = Path.substring(Path.lastIndexOf('/') + 1);

		if (Authorization == null || !Authorization.startsWith("Bearer "))
		{
			SendError(Exchange, 401, "Login Required");
		}
		else if (Method.equals("GET") && Path.equals("/drive/v2/about"))
		{
			JsonObject About = new JsonObject();
			// Only kind is answered, unlike Drive's about resource, which also carries the user,
			// the quota and other fields.
			About.addProperty("kind", "drive#about");
			Send(Exchange, 200, About);
		}
		else if (Method.equals("GET") && Path.equals("/drive/v2/files"))
		{
			// Only the "'id' in parents" term of q is read here, while Drive applies the whole
			// query, such as title or trashed terms.
			Matcher Parent = Pattern.compile("'([^']*)' in parents").matcher(Query.getOrDefault("q", ""));
			JsonObject ParentReference = new JsonObject();
			ParentReference.addProperty("id", Parent.find() ? Parent.group(1) : null);
			List<JsonObject> Matches = new ArrayList<JsonObject>();
			for (JsonObject File : Files.values())
			{
				if (ParentReference.get("id").isJsonNull() || File.getAsJsonArray("parents").contains(ParentReference))
				{
					Matches.add(File);
				}
			}
			// The page token is the decimal index of the next match here, where Drive's tokens are
			// opaque.
			int First = Integer.parseInt(Query.getOrDefault("pageToken", "0"));
			int Last = Math.min(Matches.size(), First + Integer.parseInt(Query.getOrDefault("maxResults", "100")));
			JsonObject Page = new JsonObject();
			Page.addProperty("kind", "drive#fileList");
			JsonArray Items = new JsonArray();
			Matches.subList(First, Last).forEach(Items::add);
			Page.add("items", Items);
			if (Last < Matches.size())
			{
				Page.addProperty("nextPageToken", String.valueOf(Last));
			}
			Send(Exchange, 200, Page);
		}
		else if (Method.equals("GET") && (Path.startsWith("/drive/v2/files/") || Path.startsWith(DOWNLOAD)) && !Files.containsKey(FileId))
		{
			SendError(Exchange, 404, "File not found: " + FileId);
		}
		else if (Method.equals("GET") && Path.startsWith("/drive/v2/files/"))
		{
			Send(Exchange, 200, Files.get(FileId));
		}
		else if (Method.equals("GET") && Path.startsWith(DOWNLOAD))
		{
			Send(Exchange, 200, "application/octet-stream", Contents.get(FileId));
		}
		else if (Path.startsWith("/upload/drive/v2/files") && "resumable".equals(Query.get("uploadType")) && !Query.containsKey("upload_id"))
		{
			// A new upload session: its content follows in a PUT to the Location given.
			String UploadId = "u" + (++LastId);
			Uploads.put(UploadId, JsonParser.parseString(new String(Body, StandardCharsets.UTF_8)).getAsJsonObject());
			if (Method.equals("PUT"))
			{
				UploadTargets.put(UploadId, FileId);
			}
			Exchange.getResponseHeaders().set("Location", ROOT + Path + "?uploadType=resumable&upload_id=" + UploadId);
			Send(Exchange, 200, "application/json", new byte[0]);
		}
		else if (Method.equals("PUT") && Uploads.containsKey(Query.get("upload_id")))
		{
			// The whole content comes in this one PUT: Content-Range chunks and Drive's 308
			// answers for an unfinished upload are not handled here.
			JsonObject MetaData = Uploads.remove(Query.get("upload_id"));
			String TargetId = UploadTargets.remove(Query.get("upload_id"));
			JsonObject File = Files.get(TargetId);
			// An update whose target id is unknown creates a new file here, where Drive answers
			// 404.
			if (File == null)
			{
				TargetId = "f" + (++LastId);
				File = new JsonObject();
				File.addProperty("kind", "drive#file");
				File.addProperty("id", TargetId);
				File.add("originalFilename", MetaData.get("title"));
				File.addProperty("downloadUrl", ROOT + DOWNLOAD + TargetId);
				Files.put(TargetId, File);
			}
			// Metadata that names no parents leaves the file with none, while Drive puts it in the
			// root folder, and no modifiedDate or md5Checksum is set.
			for (Map.Entry<String, JsonElement> Field : MetaData.entrySet())
			{
				if (!Field.getKey().equals("id") && !Field.getKey().equals("downloadUrl") && !Field.getKey().equals("originalFilename"))
				{
					File.add(Field.getKey(), Field.getValue());
				}
			}
			File.addProperty("fileSize", String.valueOf(Body.length));
			Contents.put(TargetId, Body);
			Send(Exchange, 200, File);
		}
		else
		{
			SendError(Exchange, 404, "Not Found");
		}
	}

	private static void SendError(HttpExchange Exchange, int Code, String Message) throws IOException
	{
		JsonObject Error = new JsonObject();
		Error.addProperty("code", Code);
		Error.addProperty("message", Message);
		JsonObject Answer = new JsonObject();
		Answer.add("error", Error);
		Send(Exchange, Code, Answer);
	}

	private static void Send(HttpExchange Exchange, int Code, JsonObject Json) throws IOException
	{
		Send(Exchange, Code, "application/json; charset=UTF-8", Json.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void Send(HttpExchange Exchange, int Code, String ContentType, byte[] Content) throws IOException
	{
		Exchange.getResponseHeaders().set("Content-Type", ContentType);
		Exchange.getResponseHeaders().set("Connection", "close");
		Exchange.sendResponseHeaders(Code, Content.length == 0 ? -1 : Content.length);
		Exchange.getResponseBody().write(Content);
		Exchange.close();
	}
}
