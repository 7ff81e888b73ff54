/*
 * Converts shorts, ints and longs to little-endian byte arrays, and reads four such bytes back
 * into an int.
 */
package yek.util;

/**
 * 小端字节序转换：低字节在前
 */
public class LittleEndianUtil {

	public static byte[] shortToByte(short s){
		return toByte(s, 2);
	}

	public static byte[] intToByte(int i){
		return toByte(i, 4);
	}

	public static byte[] longToByte(long l){
		return toByte(l, 8);
	}

	private static byte[] toByte(long value,int size){
		byte[] b=new byte[size];
		for(int i=0;i<size;i++){
			// Byte i takes bits 8i to 8i+7, so 0x0102 becomes {0x02, 0x01}; the cast drops the
			// higher bits.
			b[i]=(byte)(value>>(8*i));
		}
		return b;
	}

	public static int byteToInt(byte[] b){
		// Masking with 0xff stops negative bytes from sign-extending; the array needs at least
		// four elements.
		return (b[0]&0xff)|(b[1]&0xff)<<8|(b[2]&0xff)<<16|(b[3]&0xff)<<24;
	}
}
