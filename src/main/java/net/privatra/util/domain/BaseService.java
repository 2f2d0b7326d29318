/*
 * Base for services that need a Spring TransactionTemplate. Once properties are set,
 * afterPropertiesSet rejects a missing template with a RuntimeException, and only after that check
 * does it run the subclass hook initService.
 */
package net.privatra.util.domain;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.transaction.support.TransactionTemplate;

public abstract class BaseService implements InitializingBean  {

    private TransactionTemplate transactionTemplate;

   
     public TransactionTemplate getTransactionTemplate() {
         return transactionTemplate;
     }
    
    
     public void setTransactionTemplate(TransactionTemplate transactionTemplate)
     {
         this.transactionTemplate = transactionTemplate;
     }    
     
     protected abstract void initService();

     public final void afterPropertiesSet() throws Exception
     {
         if (getTransactionTemplate() == null) {
             throw new RuntimeException("BaseJdbcService配置出错,属性transactionTemplate不能为空");
         }
         initService();
     }
}
