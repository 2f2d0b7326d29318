/*
 * A short counter that starts at 0 and is incremented or reset under the instance lock. overflow
 * becomes true once it reaches Short.MAX_VALUE (32767), so a caller can reset it before another
 * increment would wrap.
 */
package net.privatra.util.objectid;

public class LowValue {
    private short lowValue = 0;
    
    private short getLowValue() {
        return lowValue;
    }
    
    public synchronized void increment() {
        lowValue++;
    }
    
    public boolean overflow(){
        // short 到达上限后再递增会回绕为负数
        if(getLowValue() >= 
                Short.MAX_VALUE){
            return(true);
        }
        return(false);
    }
    
    public synchronized void reset() {
        lowValue = 0;
    }
    
    private void setLowValue(short newValue) {
        this.lowValue = newValue;
    }
    
    public String toString(){
        return Short.toString(getLowValue());
    }
}
