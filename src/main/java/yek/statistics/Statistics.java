/*
 * Collects statistics events on three background threads and delivers them to a Client, either
 * batched through a cache file or posted at once. ImmediatelyEventThread keeps asking the client
 * for server time until it gets one, then stores the offset in timeDiff. Until then, events carry
 * local epoch seconds and wait in capped in-memory queues. CacheEventThread appends serialized
 * events to a counted cache file, and FileSendThread periodically renames that file to a send file
 * and uploads it. Locking on cacheFile keeps the writer and the renamer from overlapping.
 */
package yek.statistics;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.ByteArrayBuffer;

import yek.util.LittleEndianUtil;

public class Statistics implements Client.UserSignCallback{

	public static final String BIVersion="2";
	
	private static String TAG=Statistics.class.getSimpleName();
	
	/**
	 * Once the cache file grows past 4096 bytes, the cache thread wakes the file sender early.
	 */
	private static final int File_Max_Size=4*1024;
	
	/**
	 * Caps each local-time queue; when a queue is full, its oldest event is dropped to make room.
	 */
	private static final int Max_Event_Buffer=300;
	
	private Context context;
	
	private Client client;
	
	private FileSendThread fileSendThread=new FileSendThread();
	
	private CacheEventThread cacheEventThread=new CacheEventThread();
	
	private ImmediatelyEventThread immediatelyEventThread=new ImmediatelyEventThread();
	
	/**
	 * Server seconds minus local seconds, e.g. server 1000 and local 990 give 10. It is null until
	 * the first server time arrives and is read by every thread, hence volatile.
	 */
	private volatile Long timeDiff;
	
	private File cacheFile;
	
	private File sendFile;
	
	public Statistics(Context context,boolean test,String appName,String appVersion,String sourceId,String sourcesubid){
		// In test mode the static Constant endpoints are overwritten before the Client is created.
		if(test){
			Constant.Time_CGI=Constant.Time_CGI_TEST;
			Constant.Reg_CGI=Constant.Reg_CGI_TEST;
			Constant.Log_CGI=Constant.Log_CGI_TEST;
			Constant.Test_CGI=Constant.Test_CGI_TEST;
		}
		this.context=context;
		File dir=context.getDir("statistics", Context.MODE_PRIVATE);
		if(!dir.exists())
			dir.mkdirs();
		cacheFile=new File(dir,"log.bin."+BIVersion);
		sendFile=new File(dir,"log.bin.send."+BIVersion);
		client=new Client(context, appName, appVersion, sourceId, sourcesubid);
		// The user sign is restored from preferences before the threads start, and the callback
		// persists any new one.
		client.setUserSign(getUserSign());
		client.setUserSignCallback(this);
		fileSendThread.start();
		cacheEventThread.start();
		immediatelyEventThread.start();
	}
	
	public Statistics(Context context,String appName,String appVersion,String sourceId,String sourcesubid){
		this(context, false, appName, appVersion, sourceId, sourcesubid);
	}
	
	/**
	 * Queues the event for the cache file; without a server offset it is stamped with local
	 * seconds and held in memory until the offset is known.
	 */
	public void sendEvent(Event<?> event){
		Long serverTime=getServerTime();
		if(serverTime!=null){
			event.setEventTime(serverTime);
			cacheEventThread.addToServerTimeQueue(event);
		}else{
			event.setEventTime(System.currentTimeMillis()/1000);
			cacheEventThread.addToLocalTimeQueue(event);
		}
	}
	
	/**
	 * Stamps the event as sendEvent does, but hands it to the thread that posts directly, which
	 * falls back to the cache file if the post fails.
	 */
	public void sendEventImmediately(Event<?> event){
		Long serverTime=getServerTime();
		if(serverTime!=null){
			event.setEventTime(serverTime);
			immediatelyEventThread.addToImmediatelyQueue(event);
		}else{
			event.setEventTime(System.currentTimeMillis()/1000);
			immediatelyEventThread.addToLocalTimeQueue(event);
		}
	}

	public String getUserSign(){
		SharedPreferences pref=context.getSharedPreferences("sdk_statistics", Context.MODE_PRIVATE);
		return pref.getString("userSign", null);
	}
	
	@Override
	public void onSaveUserSign(String userSign) {
		SharedPreferences pref=context.getSharedPreferences("sdk_statistics", Context.MODE_PRIVATE);
		// commit writes synchronously, so the sign is on disk when this returns.
		pref.edit().putString("userSign", userSign).commit();
	}
	
	private final Long getServerTime(){
		// e.g. local 990 with timeDiff 10 gives 1000.
		return timeDiff==null?null:System.currentTimeMillis()/1000+timeDiff;
	}
	
	private class CacheEventThread extends Thread{

		private volatile boolean isWait=false;
		
		/**
		 * Notifies only when the thread is parked in wait; isWait is changed under the same
		 * monitor in run.
		 */
		public void myNotify(){
			synchronized (this) {
				if(isWait)
					notify();
			}
		}
		
		private List<Event<?>> serverTimeEvents=new ArrayList<Event<?>>();
		
		private List<Event<?>> localTimeEvents=new ArrayList<Event<?>>();
		
		private List<Event<?>> cache=new ArrayList<Event<?>>();
		
		public void addToServerTimeQueue(Event<?> event){
			synchronized (serverTimeEvents) {
				serverTimeEvents.add(event);
			}
			myNotify();
		}
		
		public void addToServerTimeQueue(List<Event<?>> list){
			synchronized (serverTimeEvents) {
				serverTimeEvents.addAll(list);
			}
			myNotify();
		}
		
		/**
		 * Does not notify: these events are flushed only after timeDiff is set, and the immediate
		 * thread wakes this thread at that moment.
		 */
		public void addToLocalTimeQueue(Event<?> event){
			synchronized (localTimeEvents) {
				if(localTimeEvents.size()>=Max_Event_Buffer){
					localTimeEvents.remove(0);
					Log.w(TAG, "未获取服务器时间event 缓冲数量超过"+Max_Event_Buffer+"部分被抛弃。");
				}
				localTimeEvents.add(event);
			}
		}
		
		// The cache file begins with a 4-byte little-endian event count
		private RandomAccessFile makeRandomAccessFile() throws IOException{
			RandomAccessFile randomfile;
			// A new file gets a zero count header, so the read-modify-write in run always finds
			// four bytes to read.
			if(!cacheFile.exists()){
				randomfile = new RandomAccessFile(cacheFile, "rw");
				randomfile.seek(0);
				randomfile.write(LittleEndianUtil.intToByte(0));
			}else
				randomfile = new RandomAccessFile(cacheFile, "rw");
			return randomfile;
		}
		
		public void run(){
			while(true){
				if(timeDiff!=null){
					synchronized (localTimeEvents) {
						if(!localTimeEvents.isEmpty()){
							// Events queued before the offset was known carry local seconds;
							// adding timeDiff converts them, e.g. 990 plus 10 becomes 1000.
							for(Event<?> event:localTimeEvents){
								event.setEventTime(event.getEventTime()+timeDiff);
							}
							cache.addAll(localTimeEvents);
							localTimeEvents.clear();
						}
					}
					synchronized (serverTimeEvents) {
						if(!serverTimeEvents.isEmpty()){
							cache.addAll(serverTimeEvents);
							serverTimeEvents.clear();
						}
					}
					if(!cache.isEmpty()){
						// 50 bytes per event is only a starting size; the buffer grows.
						ByteArrayBuffer buffer=new ByteArrayBuffer(cache.size()*50);
						for(Event<?> event:cache){
							event.toByte(buffer);
						}
						synchronized (cacheFile) {
							RandomAccessFile randomfile=null;
							try {
								randomfile=makeRandomAccessFile();
								// Records are appended at the end, then the count at offset 0 is
								// read, raised by the batch size and rewritten; e.g. a header of 3
								// plus a batch of 2 becomes 5.
								randomfile.seek(randomfile.length());
								randomfile.write(buffer.toByteArray());
								randomfile.seek(0);
								byte[] countByte=new byte[4];
								randomfile.read(countByte);
								int count=LittleEndianUtil.byteToInt(countByte);
								count+=cache.size();
								randomfile.seek(0);
								randomfile.write(LittleEndianUtil.intToByte(count));
								// The batch is cleared only after a successful write; if the write
								// fails, cache stays non-empty, so the wait loop below does not
								// block and the write is retried.
								cache.clear();
							} catch (Exception e) {
								e.printStackTrace();
							}finally{
								if(randomfile!=null)
									try {
										randomfile.close();
									} catch (IOException e) {}
								// Checked after close so the length includes this batch.
								if(cacheFile.exists()&&cacheFile.length()>File_Max_Size){
									fileSendThread.myNotify();
								}
							}
						}
					}
				}
				synchronized (this) {
					// Blocks while there is nothing queued or no server offset yet; looping on the
					// condition also covers spurious wakeups.
					while((serverTimeEvents.isEmpty()&&localTimeEvents.isEmpty()&&cache.isEmpty())||timeDiff==null){
						try {
							isWait=true;
							wait();
							isWait=false;
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
	
	private class FileSendThread extends Thread{

		public volatile boolean isWait=false;
		
		/**
		 * Set by myNotify; if a send is failing, it stops retrying and the send file is deleted.
		 */
		public volatile boolean forceSend=false;
		
		public void myNotify(){
			synchronized (this) {
				// Raised even while the retry loop runs, so a failing send gives up.
				forceSend=true;
				if(isWait){
					notify();
				}
			}
		}
		
		public void run(){
			while(true){
				// Send attempts repeat back to back until one succeeds or forceSend is set; either
				// way the send file is then deleted.
				if(sendFile.exists()){
					while(!client.sendEvents(sendFile)){
						if(forceSend){
							forceSend=false;
							Log.w(TAG, "统计缓存数据过多，且发送失败，进行部分删除！");
							break;
						}
					}
					sendFile.delete();
				}
				synchronized (this) {
					try {
						isWait=true;
						// Waits up to 10 seconds, or less when the cache thread reports an
						// oversized file.
						wait(10*1000);
						isWait=false;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				synchronized (cacheFile) {
					// A file holding only the 4-byte header has no events and is left in place.
					// After a rename, the cache thread creates a fresh file on its next write, and
					// the renamed file is sent at the top of the next iteration.
					if(cacheFile.exists()&&cacheFile.length()>4){
						cacheFile.renameTo(sendFile);
					}
				}
			}
		}
	}
	
	private class ImmediatelyEventThread extends Thread{
		
		private volatile boolean isWait=false;
		
		public void myNotify(){
			synchronized (this) {
				if(isWait)
					notify();
			}
		}
		
		private List<Event<?>> immediatelyEvents=new ArrayList<Event<?>>();
		
		private List<Event<?>> localTimeEvents=new ArrayList<Event<?>>();
		
		private List<Event<?>> cache=new ArrayList<Event<?>>();
		
		public void addToImmediatelyQueue(Event<?> event){
			synchronized (immediatelyEvents) {
				immediatelyEvents.add(event);
			}
			myNotify();
		}
		
		public void addToLocalTimeQueue(Event<?> event){
			synchronized (localTimeEvents) {
				if(localTimeEvents.size()>=Max_Event_Buffer){
					localTimeEvents.remove(0);
					Log.w(TAG, "未获取到服务器时间，且event 缓冲数量超过"+Max_Event_Buffer+"部分被抛弃。");
				}
				localTimeEvents.add(event);
			}
		}
		
		public void run(){
			Long serveTime;
			while(true){
				// Polls server time once per second until it succeeds; the inner loop never exits,
				// so timeDiff is set only once.
				if((serveTime=client.getServerTime())!=null){
					timeDiff=serveTime-System.currentTimeMillis()/1000;
					// Wakes the cache thread, which waits while timeDiff is null.
					cacheEventThread.myNotify();
					while(true){
						synchronized (localTimeEvents) {
							if(!localTimeEvents.isEmpty()){
								for(Event<?> event:localTimeEvents){
									event.setEventTime(event.getEventTime()+timeDiff);
								}
								cache.addAll(localTimeEvents);
								localTimeEvents.clear();
							}
						}
						synchronized (immediatelyEvents) {
							if(!immediatelyEvents.isEmpty()){
								cache.addAll(immediatelyEvents);
								immediatelyEvents.clear();
							}
						}
						if(!cache.isEmpty()){
							// On failure the batch goes to the cache thread for the file path;
							// addAll copies the references into that queue, so clearing cache
							// afterward does not empty it.
							if(!client.sendEvents(cache)){
								cacheEventThread.addToServerTimeQueue(cache);
							}
							cache.clear();
						}
						synchronized (this) {
							// Events still reach localTimeEvents without a notify, but once
							// timeDiff is set sendEventImmediately routes new events to
							// immediatelyEvents instead.
							while(immediatelyEvents.isEmpty()&&localTimeEvents.isEmpty()&&cache.isEmpty()){
								try {
									isWait=true;
									wait();
									isWait=false;
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
				Log.w(TAG, "未获取到服务器时间，1秒后重新获取。");
				try {
					Thread.sleep(1000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
