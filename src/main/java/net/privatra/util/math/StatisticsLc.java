/*
 * Static helpers that reduce a double array to one figure (sum, mean, extremes, vector length,
 * median, sample standard deviation) or standardise it in place. Every method checks the length
 * first. On an empty array it prints a notice to standard output and returns 0.0, except the mean,
 * which returns NaN.
 */
package net.privatra.util.math;

public class StatisticsLc {

//	 在该统计计算器中，所有统计函数均放于此类中，请加以引用！

	private StatisticsLc(){
		
	}
	
	public static double sum(double[] data) {		
	  double result = 0.0;
	  int len = data.length;
	  if (len > 0) {
		for (int j = 0; j < len; j++) {
			result += data[j];		
		}
		return result;
	  } else {	
		System.out.print("\n The sample is not normal");
		return result;
	  }		
	}
	
	public static double avg(double[] data) {		
	  double result = 0.0; 
	  int len = data.length;
	  if(len > 0){			
		for (int j = 0; j < len; j++) {
			result += data[j];			
		}
		result /= len;
		return result;
	  } else { 
		System.out.print("\n The sample is not normal");
	  	// len is 0 here, so 0.0 / 0 yields NaN rather than 0.0.
	  	return result / len;
	  }			
  }
  
  public static double max(double[] data) {	
  	double result = 0.0;
  	int len = data.length;
  	if (len > 0) {	  		
  		// Seeding with the first element rather than 0.0 keeps all-negative input right: {-3, -1}
  		// gives -1.
  		result = data[0];
  		for (int j = 1; j < len; j++) {
  			if(data[j] > result) {  			
  				result = data[j]; 	  			
  			}	
  		}
  		return result;
  	}	else { 	
  		System.out.println("\n The sample is not normal");
  		return result;		
  	} 	
  }
  
  public static double min(double[] data) {	  
  	double result = 0.0; 
  	int len = data.length;
  	if(len > 0){	  		
  		result = data[0];
  		for (int j = 1; j < len; j++) {
  			if(data[j] < result) {
  				result = data[j];
  			}					
  		}
  		return result;
  	} else {
  		System.out.println("\n The sample is not normal");
  		return result; 
  	}			
  }
  
  public static double mod(double[] data) {	  
  	double result = 0.0;
  	int len = data.length;
  	if(len > 0){	  		
  		for(int j = 0; j < len; j++){
  			result += data[j] * data[j];
  		}
  		// This is the Euclidean length: {3, 4} gives sqrt(9 + 16) = 5.
  		result = Math.sqrt(result);
  		return result;
  	} else {
  		System.out.println("\n The sample is not normal");
  		return result; 
  	}		
  }
  
  /**
   * The array is indexed by position and not sorted here, so the result is the median only when
   * data is already ordered. {1, 2, 3, 4} gives (2 + 3) / 2 = 2.5; {1, 2, 3} gives 2.
   */
  public static double median(double[] data) {
    double m = 0.0;
	int len = data.length;	
	if(len <= 0){
	  System.out.println("\n The sample is not normal");
	} else if(len % 2 ==0){
	  m = (data[len/2 - 1] + data[len/2]) / 2;
	} else if (len % 2 !=0) {
	  m = data[len/2];
	} 
	return m;   	  
  }
  
  public static double staDif(double[] data) {	  
  	double result = 0.0;	
  	int len = data.length;		
  	if(len <= 0){		  
  		System.out.println("\n The sample is not normal");	  
  	}else if(len ==1){		  
  		System.out.println("\n Ths sample is too sample");
  	}else {		  
  		double squares = 0;	
  		
  		double total = sum(data);
  		for(int j = 0; j < len; j++){		 
  			squares += data[j] * data[j];		 
  		} 
  		// Sample variance as (sum of squares - sum squared / n) / (n - 1): {2, 4} gives (20 -
  		// 36/2) / 1 = 2, so the deviation is about 1.414.
  		result = (squares - (total * total)/len)/(len -1);		
  		result = Math.sqrt(result);		
  		return result;		
  	}
  	return result;
  }
  
  /**
   * Overwrites data with z-scores; mean and deviation are taken before the loop, so they come from
   * the original values. {2, 4} becomes about {-0.707, 0.707}; a single or constant array makes
   * dev 0 and every entry NaN.
   */
  public static void staChg(double[] data) {
    int len = data.length;	
  	if(len > 0){	  		
  		double mean, dev;	
  		mean = avg(data);			
  		dev = staDif(data);		   
  		for (int j = 0; j < data.length; j++) {			
  			data[j] = (data[j] - mean)/dev;
  		}	
  	}else{
  	    System.out.print("\n The sample is not normal!");		
  	} 
  }
}
