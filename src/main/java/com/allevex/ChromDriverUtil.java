/*
 * Starts a maximized Chrome browser through the chromedriver executable at the given path and
 * holds the resulting WebDriver for callers to fetch.
 */
package com.allevex;

import org.openqa.selenium.WebDriver;
import org.openqa.selenium.chrome.ChromeDriver;

public class ChromDriverUtil {
    WebDriver driver;
    public ChromDriverUtil(String ChromDriver){
        System.setProperty("webdriver.chrome.driver",
                ChromDriver);
        driver = new ChromeDriver();
        driver.manage().window().maximize();
    }
    public WebDriver getChromDriver(){
        return driver;
    }
}
