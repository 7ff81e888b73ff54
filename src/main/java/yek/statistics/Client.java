package yek.statistics;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.util.ByteArrayBuffer;

import yek.util.LittleEndianUtil;

/**
 * 与统计服务器通信：时间(GET Time_CGI，返回秒)、注册(GET Reg_CGI，返回userSign)、
 * 上传事件文件(POST Log_CGI，二进制，HTTP 200 即成功)。应用信息与userSign放在查询串中。
 */
public class Client {

	public interface UserSignCallback{
		void onSaveUserSign(String userSign);
	}

	private static final int TIMEOUT=15*1000;

	private final String appQuery;

	private String userSign;

	private UserSignCallback userSignCallback;

	public Client(Context context,String appName,String appVersion,String sourceId,String sourcesubid){
		appQuery="appName="+encode(appName)+"&appVersion="+encode(appVersion)+"&sourceId="+encode(sourceId)
				+"&sourcesubid="+encode(sourcesubid)+"&BIVersion="+Statistics.BIVersion;
	}

	public synchronized void setUserSign(String userSign){
		this.userSign=userSign;
	}

	public void setUserSignCallback(UserSignCallback userSignCallback){
		this.userSignCallback=userSignCallback;
	}

	public Long getServerTime(){
		try {
			return Long.valueOf(request(Constant.Time_CGI,null).trim());
		} catch (Exception e) {
			return null;
		}
	}

	public boolean sendEvents(File file){
		try {
			byte[] b=new byte[(int)file.length()];
			DataInputStream in=new DataInputStream(new FileInputStream(file));
			try {
				in.readFully(b);
			} finally {
				in.close();
			}
			send(b);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean sendEvents(List<Event<?>> events){
		try {
			ByteArrayBuffer buffer=new ByteArrayBuffer(events.size()*50+4);
			buffer.append(LittleEndianUtil.intToByte(events.size()), 0, 4);
			for(Event<?> event:events){
				byte[] b=event.toByte();
				buffer.append(b, 0, b.length);
			}
			send(buffer.toByteArray());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private synchronized void send(byte[] body) throws Exception{
		if(userSign==null){
			userSign=request(Constant.Reg_CGI+"?"+appQuery,null).trim();
			if(userSignCallback!=null)
				userSignCallback.onSaveUserSign(userSign);
		}
		request(Constant.Log_CGI+"?"+appQuery+"&userSign="+encode(userSign),body);
	}

	/** body 为空时 GET，否则 POST；非 200 抛出异常 */
	private static String request(String url,byte[] body) throws Exception{
		HttpURLConnection conn=(HttpURLConnection)new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if(body!=null){
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/octet-stream");
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out=conn.getOutputStream();
				out.write(body);
				out.close();
			}
			if(conn.getResponseCode()!=HttpURLConnection.HTTP_OK)
				throw new Exception(url+" : "+conn.getResponseCode());
			InputStream in=conn.getInputStream();
			ByteArrayOutputStream out=new ByteArrayOutputStream();
			byte[] buff=new byte[1024];
			int read;
			while((read=in.read(buff))!=-1)
				out.write(buff,0,read);
			in.close();
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	private static String encode(String s){
		try {
			return URLEncoder.encode(s==null?"":s,"UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
