/*
 * Builds id strings from a JVM identifier followed by a counter, through one instance created when
 * the class is loaded. createObjectId is synchronized and is the only public path that changes the
 * counter. When the counter reaches its limit, it is reset and paired with a fresh HighValue, so
 * ids keep changing after 32767 calls.
 */
package net.privatra.util.objectid;

// 由JVM标识和JVM内递增值组合产生ObjectID
public class ObjectIdFactory {
    private HighValue highValue; //JVM标识，低位值溢出时重新生成
    private static ObjectIdFactory uniqueInstance = new ObjectIdFactory(); //唯一静态实例
    private LowValue lowValue; //JVM内的递增值

    private ObjectIdFactory(){
        super();
        createLowValue();
        createHighValue();
    }
    
    private void createHighValue(){
        setHighValue(new HighValue());
    }

    private void createLowValue(){
        setLowValue(new LowValue());
    }
    
    /**
     * Synchronised, so two threads never read the same counter value.
     */
    public synchronized ObjectId createObjectId(){
        // Trace: the first call increments 0 to 1, so the first id ends in "1". At 32767 the
        // counter drops to 0 and a new VMID is made, so that id ends in "0" under the new prefix.
        if(lowValue.overflow()){
            resetLow();
            createHighValue();
        }else{
            incrementLow();
        }        
        // String concatenation calls HighValue.toString implicitly.
        return(new ObjectId(getHighValue() + getLowValue().toString()));
    }
    
    private HighValue getHighValue(){
        return highValue;
    }
    
    private LowValue getLowValue(){
        return lowValue;
    }
    
    private void incrementLow(){
        getLowValue().increment();
    }

    private void resetLow(){
        getLowValue().reset();
    }    
    
    private void setHighValue(HighValue newValue) {
        this.highValue = newValue;
    }      

    private void setLowValue(LowValue newValue) {
        this.lowValue = newValue;
    } 
      
    /**
     * Returns the instance made during class initialisation; the constructor is private, so every
     * caller shares its counter.
     */
    public static ObjectIdFactory singleton(){
        return(uniqueInstance);
    }
}
