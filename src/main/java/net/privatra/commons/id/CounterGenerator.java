/*
 * Builds a Long id by shifting the current millisecond time left 16 bits and adding a counter that
 * all instances share, guarded by a class-wide lock.
 */
package net.privatra.commons.id;

import java.io.Serializable;

/**
 * 使用时间戳和短整形的组合，构造全局唯一的ID.<br>
 */
public class CounterGenerator implements IdentifierGenerator {
	private static short counter = 0;
	
	protected short getCount() {
		synchronized(CounterGenerator.class) {
			// counter++ wraps 32767 to -32768, and this reset brings it back to 0, so counts stay
			// in 0..32767.
			if (counter < 0 ) counter=0;
			return counter++;
		}
		
	}
	
    public Serializable generate() {
        // Example: at 1000 ms with count 5, (1000 << 16) + 5 = 65536005.
        return new Long((System.currentTimeMillis() << 16)+ getCount());
    }


    public static void main(String[] args) throws Exception {
        IdentifierGenerator gen = new CounterGenerator();
        for ( int i=0; i<1; i++) {
            long result = ( (Long) gen.generate() ).longValue();
            System.out.println( result + " (" + Long.toHexString(result) + ")" );
        }
    }
	
}
