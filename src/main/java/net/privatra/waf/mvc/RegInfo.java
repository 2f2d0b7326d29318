/*
 * Holds a set of registration values, such as version, bound IP, expiry time, user, online,
 * concurrency and workflow limits, CPU count, enabled functions and provider, customer, project
 * and integrator names, as plain fields with getters and setters. Nothing is checked or derived:
 * each setter stores its argument as given, null included, and each getter returns the stored
 * value or the field's default. The class is package-private, so only code in this package can
 * create or read it.
 */
package net.privatra.waf.mvc;

class RegInfo {
    /**
     * Both fields are short, and setCpuNumber takes a short, so an int value needs an explicit
     * cast, e.g. setCpuNumber((short) 16). cpuNumber starts at 10 and type at 0.
     */
    private short type = 0,
    cpuNumber = 10;
    /**
     * version starts empty; bindIP starts as the literal "ALL" rather than an address, so
     * getBindIP returns "ALL" until setBindIP is called.
     */
    private String version = "", bindIP = "ALL"; //与平台绑定的ip地址
    /**
     * Stays 0 until setExpirationTime is called; no unit is fixed here.
     */
    private long expirationTime = 0; //授权过期时间
    /**
     * All four limits default to 100000 and are plain ints, so any value, negative included, is
     * stored unchanged.
     */
    private int systemUserNumber = 100000,
    onlineUserNumber = 100000,
    concurrentNumber = 100000,
    workflowNumber = 100000;
    /**
     * Every text field defaults to the empty string except function, which starts as "ALL"; the
     * setters can still replace any of them with null.
     */
    private String struRootText = "",
    function = "ALL", //模块功能
    productName = "", providerName = "", providerHttp = "",
    providerTel = "", providerLogo = "", customerName = "",
    projectName = "",integratorName="";

    public short getCpuNumber() {
        return cpuNumber;
    }

    public void setCpuNumber(short cpuNumber) {
        this.cpuNumber = cpuNumber;
    }

    public void setBindIP(String bindIP) {
        this.bindIP = bindIP;
    }

    public void setConcurrentNumber(int concurrentNumber) {
        this.concurrentNumber = concurrentNumber;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setExpirationTime(long expirationTime) {
        this.expirationTime = expirationTime;
    }

    public void setFunction(String function) {
        this.function = function;
    }

    public void setIntegratorName(String integratorName) {
        this.integratorName = integratorName;
    }

    public void setOnlineUserNumber(int onlineUserNumber) {
        this.onlineUserNumber = onlineUserNumber;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public void setProviderHttp(String providerHttp) {
        this.providerHttp = providerHttp;
    }

    public void setProviderLogo(String providerLogo) {
        this.providerLogo = providerLogo;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    public void setProviderTel(String providerTel) {
        this.providerTel = providerTel;
    }

    public void setSystemUserNumber(int systemUserNumber) {
        this.systemUserNumber = systemUserNumber;
    }

    public void setType(short type) {
        this.type = type;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setWorkflowNumber(int workflowNumber) {
        this.workflowNumber = workflowNumber;
    }

    public String getBindIP() {
        return bindIP;
    }

    public int getConcurrentNumber() {
        return concurrentNumber;
    }

    public String getCustomerName() {
        return customerName;
    }

    public long getExpirationTime() {
        return expirationTime;
    }

    public String getFunction() {
        return function;
    }

    public String getIntegratorName() {
        return integratorName;
    }

    public int getOnlineUserNumber() {
        return onlineUserNumber;
    }

    public String getProductName() {
        return productName;
    }

    public String getProjectName() {
        return projectName;
    }
    public String getProviderHttp() {
        return providerHttp;
    }
    public String getProviderLogo() {
        return providerLogo;
    }

    public String getProviderName() {
        return providerName;
    }

    public String getProviderTel() {
        return providerTel;
    }

    public short getType() {
        return type;
    }

    public String getVersion() {
        return version;
    }

    public String getStruRootText() {
        return struRootText;
    }

    public void setStruRootText(String struRootText) {
        this.struRootText = struRootText;
    }


    public int getSystemUserNumber() {
        return systemUserNumber;
    }

    public int getWorkflowNumber() {
        return workflowNumber;
    }


}
