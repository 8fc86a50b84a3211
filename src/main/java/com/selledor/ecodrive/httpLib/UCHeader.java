/*
 * Holds one header name and value with all carriage returns and line feeds removed at
 * construction; a null name or value throws NullPointerException.
 */
package com.selledor.ecodrive.httpLib;

public class UCHeader {

    private String name;
    private String value;

    public UCHeader(String name, String value){
        this.name = name;
        this.value = value;

        sanitize();
    }

    private void sanitize(){
        this.name = this.name.replaceAll("[\r\n]", "");
        this.value = this.value.replaceAll("[\r\n]","");
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
