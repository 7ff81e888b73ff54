/*
 * Posts form-encoded parameters and optional headers to a URL, and parses the XML reply with SAX
 * into the handler the caller passes, whose fields the caller reads afterwards. The result is both
 * returned and stored in the static responseValue: 0 when url is null, 1 when the reply parsed, 2
 * for a bad URL, a non-200 status or a transport error, and 3 for a read or parse error. Each call
 * builds its own HttpClient with 30-second connect and socket timeouts, and shuts it down when
 * done.
 */
package com.britenix.order.tools;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 网络连接
 */
public class OrderConnective { 
    /**
     * 获取到的结果：0默认值未处理 1成功 2网络错误 3XML解析错误
     */
	public static int responseValue = 0;
	/**
	 * 连接及读取超时时间（毫秒）
	 */
	public static int TIMEOUT_TIME = 30 * 1000;
	/**
	 * 请求参数的编码
	 */
	public static String encoding = "UTF-8";
	/**
	 * 发送POST请求并用SAX解析返回的XML，返回网络链接后处理的结果
	 * @param activity
	 * @param url
	 * @param params
	 * @param headData
	 * @param handler
	 * @return 处理结果，取值同 responseValue
	 */
	public static int PostRequestAndParse(Context activity, String url,Map<String, String> params, Map<String, String> headData,DefaultHandler handler) {
		// Reset at the start so that a value left by an earlier call is not reported; with a null
		// url it stays 0.
		OrderConnective.responseValue = 0;
		int responseValue = 0;
		ArrayList<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
		setPostData(params, parameters);
		HttpPost post = null;
		// A null url sends nothing and returns 0.
		if (url != null) {
			try {
				post = new HttpPost(url);
			} catch (IllegalArgumentException e) {
				// A URL the HttpPost constructor rejects is a network error (2).
				OrderConnective.responseValue = 2;
				return OrderConnective.responseValue;
			}

			setHeaderData(headData, post);
			
			BasicHttpParams httpParameters = new BasicHttpParams();
			// 设置连接超时
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					TIMEOUT_TIME);
			// 设置Socket超时
			HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_TIME);
			// A new client for each call; its connection manager is shut down in finally on every
			// path out of the try.
			HttpClient client = new DefaultHttpClient(httpParameters);
			try {
				
				// Parameters are form-encoded using encoding, which is UTF-8 by default.
				UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(
						parameters, OrderConnective.encoding);
				post.setEntity(formEntity);
				HttpResponse response = client.execute(post);
				int statusCode = response.getStatusLine().getStatusCode();
				// Any status other than 200, for example 500, gives 2 and aborts the request
				// without parsing the body.
				if (statusCode == 200) {
				} else {
					OrderConnective.responseValue = 2;
					post.abort();
				}
				// responseValue was reset to 0 at the start, so only the non-200 branch above can
				// have set it to 2 here.
				if (OrderConnective.responseValue != 2) {
					try {
						HttpEntity resEntity = response.getEntity();  
					    InputStream content = resEntity.getContent();

						//SAX解析
						SAXParserFactory factory = SAXParserFactory
								.newInstance();
						factory.setNamespaceAware(true);
						// 不解析外部实体
						try {
							// Turns off external entities so the parser does not fetch them; if
							// the factory rejects a feature, the exception is swallowed and
							// parsing continues with the parser's defaults.
							factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
							factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						} catch (Exception ignored) {
						}
						SAXParser parse = factory.newSAXParser();
						XMLReader reader = parse.getXMLReader();
						reader.setContentHandler(handler);
						InputStreamReader isr = new InputStreamReader(content);
						InputSource iSource = new InputSource(isr);
						reader.parse(iSource);
						
						// Set to 1 only after the whole document has parsed; on 3, the handler may
						// hold values from a partial parse.
						OrderConnective.responseValue = 1;
					} catch (IllegalStateException e) {
						e.printStackTrace();
						OrderConnective.responseValue = 3;
					} catch (IOException e) {
						e.printStackTrace();
						OrderConnective.responseValue = 3;
				    }catch (ParserConfigurationException e) {
						e.printStackTrace();
						OrderConnective.responseValue = 3;
				    }catch (SAXException e) {
						e.printStackTrace();
						OrderConnective.responseValue = 3;
				    }
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				OrderConnective.responseValue = 2;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				OrderConnective.responseValue = 2;
			} catch (IOException e) {
				e.printStackTrace();
				OrderConnective.responseValue = 2;
			} finally {
				client.getConnectionManager().shutdown();
			}
			// Copied into the local so that the method returns the value this call set.
			responseValue = OrderConnective.responseValue;
		}
		return responseValue;
	}
	/**
	 *设置post信息
	 * @param params
	 * @param parameters    
	 */
	  private static void setPostData(Map<String, String> params,ArrayList<BasicNameValuePair> parameters) {
		 // With null params no pairs are added, so the body is an empty form, as getServerTime
		 // sends.
		 if (params!=null) {
			 
		   	for (Map.Entry<String, String> m:params.entrySet()) {
		   		parameters.add(new BasicNameValuePair(m.getKey(), m.getValue()));
		   		System.out.println(" 参数    *****************  "+m.getKey());
			}	
		   	
		   }
	  }
	/**
	 *设置HTTP头信息 
	 * @param headData
	 * @param post
	 */
	private static void setHeaderData(Map<String, String> headData,HttpPost post) {
		if (headData!=null) {
			
			Set<Map.Entry<String,String>> entrys = headData.entrySet();
			for ( Map.Entry<String,String> m:entrys) {
				// setHeader replaces any header already set with the same name.
				post.setHeader(m.getKey(), m.getValue());
				System.out.println(" http头信息    *****************  "+m.getKey() +"="+m.getValue());
			}
		}
		
	}

}
