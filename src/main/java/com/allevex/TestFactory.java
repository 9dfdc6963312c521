/*
 * Performs one recorded test step on a live WebDriver. It first descends through up to four nested
 * frames given by XPath, then waits for the target element and either types the stored input value
 * into it or clicks it. JFramea calls this once per imported map, all on one shared driver.
 */
package com.allevex;

import java.util.Map;

import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

public class TestFactory{
    private String default_chuangkou="空";

    public void testXpath(WebDriver driver,Map<String,String> map){
        String window1 = map.get("窗口1");
        String window2 = map.get("窗口2");
        String window3 = map.get("窗口3");
        String window4 = map.get("窗口4");
        // The map must hold all four frame keys. A value equal to default_chuangkou means no frame
        // at this level; any other value is an XPath resolved inside the frame entered at the
        // level before.
        if (window1.equals(default_chuangkou)){

        }else{
            // Waits up to 20 seconds for the frame element to appear; a timeout throws and ends
            // the step before the target is touched.
            WebDriverWait wait = new WebDriverWait(driver,20L);
            wait.until(ExpectedConditions.presenceOfElementLocated(By.xpath(window1)));
            driver.switchTo().frame(driver.findElement(By.xpath(window1)));
        }
        if (window2.equals(default_chuangkou)){

        }else{
            WebDriverWait wait = new WebDriverWait(driver,20L);
            wait.until(ExpectedConditions.presenceOfElementLocated(By.xpath(window2)));
            driver.switchTo().frame(driver.findElement(By.xpath(window2)));
        }
        if (window3.equals(default_chuangkou)){

        }else{
            WebDriverWait wait = new WebDriverWait(driver,20L);
            wait.until(ExpectedConditions.presenceOfElementLocated(By.xpath(window3)));
            driver.switchTo().frame(driver.findElement(By.xpath(window3)));
        }
        if (window4.equals(default_chuangkou)){

        }else{
            WebDriverWait wait = new WebDriverWait(driver,20L);
            wait.until(ExpectedConditions.presenceOfElementLocated(By.xpath(window4)));
            driver.switchTo().frame(driver.findElement(By.xpath(window4)));
        }
        String xpath = map.get("Xpath");
        String option_method = map.get("操作方式");
        // Only the exact value Input_Test types input_value; any other or missing method falls
        // through to a click.
        if("Input_Test".equals(option_method)){
            String input_value = map.get("input_value");
            WebDriverWait wait = new WebDriverWait(driver,20L);
            wait.until(ExpectedConditions.presenceOfElementLocated(By.xpath(xpath)));
            driver.findElement(By.xpath(xpath)).sendKeys(input_value);
        }else{
            WebDriverWait wait = new WebDriverWait(driver,20L);
            wait.until(ExpectedConditions.presenceOfElementLocated(By.xpath(xpath)));
            driver.findElement(By.xpath(xpath)).click();
        }
    }
}
