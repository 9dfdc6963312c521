/*
 * Builds a Swing window for recording browser test steps located by XPath and replaying them in
 * Chrome. The add button appends one step per line to a GBK text file, with CHUANG1 joining each
 * key to its value and CHUANG separating the pairs. The import button asks for a start URL (kept
 * in inputaddr) and parses such a file back into testcontext, one map per line. The start button
 * needs both imported steps and a chromedriver path from the driver button. It then opens Chrome
 * at inputaddr on a background thread and passes each map in order to TestFactory.testXpath,
 * logging every result in the shared text area.
 */
package com.allevex;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.openqa.selenium.WebDriver;

public class JFramea extends JFrame {
    /**
     * Separates the key/value pairs within one saved line; String.split treats it as a regular
     * expression, so a replacement must avoid regex metacharacters and must never occur in entered
     * text.
     */
    String CHUANG = "\u9f98\u9f98\u9f98\u9f98\u9f98";//数据分割符
    /**
     * Separates a key from its value inside one pair; the same rules apply as for CHUANG.
     */
    String CHUANG1 = "\u9eb7\u9eb7\u9eb7\u9eb7\u9eb7";//数据内分割符

    int windowx = 800;
    int windowy = 600;
    /**
     * Start URL typed during import and read by the test thread; it stays empty until an import
     * gets past the URL prompt.
     */
    String inputaddr = "";
    int JTextFieldx = 20;
    int JTextFieldy = 10;
    /**
     * One map per imported line, keyed by the field names written by the add handler. Import fills
     * it, a confirmed re-import clears it, and the test thread iterates over a copy.
     */
    ArrayList<Map<String,String>> testcontext = new ArrayList<>();

    //驱动程序
    private String chromdriver;
    /**
     * Written in place of any blank frame field; TestFactory compares against an identical literal
     * to skip that frame level, so the two values must stay equal.
     */
    private String default_chuangkou="空";

    public JFramea() throws HeadlessException {
        //测试文件
        JPanel jPaneltop = new JPanel(new BorderLayout());
        JPanel jPanelbottom = new JPanel();
        JPanel jPanel1 = new JPanel();
        JLabel tite = new JLabel("文件名称");
        JTextField filename = new JTextField(40);
        JButton selectfile1 = new JButton("选择文件路径");
        JButton drivepath = new JButton("选择测试驱动");
        //测试文件长度控制
        JPanel jPanel1_1 = new JPanel();
        jPanel1_1.setLocation(0,0);
        jPanel1_1.add(tite,BorderLayout.WEST);
        jPanel1_1.add(filename,BorderLayout.CENTER);

        JPanel jPanel1_2 = new JPanel();
        jPanel1_2.setLocation(windowx/2+20,0);
        jPanel1_2.add(selectfile1);

        //文件大panel
        jPanel1.add(jPanel1_1);
        jPanel1.add(jPanel1_2);
        jPanel1.add(drivepath);
        jPanel1.setBorder(BorderFactory.createEmptyBorder(0,0,5,0));
        jPanel1.setSize(windowx,20);
        //测试点
        JPanel jPanel2 = new JPanel(new GridLayout(0,3,30,0));
        JLabel testnametitle = new JLabel("测试名称:");
        JTextField testname = new JTextField(10);
        JLabel xpathtitle = new JLabel("X - path：");
        JTextField xpath = new JTextField(10);
        JLabel testmethodlabel = new JLabel("测试方式：");
        JComboBox<String> testmethod = new JComboBox<>();
        // These item texts are compared literally in the add handler to choose the record format,
        // so renaming one means changing those comparisons too.
        testmethod.addItem("-- 点击测试 --");
        testmethod.addItem("-- 输入测试 --");

        JLabel inputtitle = new JLabel("输入内容：");
        JTextField inputcontent = new JTextField(10);
        testmethod.setFont(new Font("微软雅黑", Font.BOLD, 13));
        // Four rows, one for each of name, XPath, test method and input value.
        JPanel jPanel2_1 = new JPanel(new GridLayout(4,0));
        JPanel jPane2_1_1 = new JPanel();
        JPanel jPane2_1_2 = new JPanel();
        JPanel jPane2_1_3 = new JPanel();
        JPanel jPane2_1_4 = new JPanel();

        jPane2_1_1.add(testnametitle,BorderLayout.CENTER);
        jPane2_1_1.add(testname,BorderLayout.EAST);
        jPane2_1_2.add(xpathtitle,BorderLayout.CENTER);
        jPane2_1_2.add(xpath,BorderLayout.EAST);
        jPane2_1_3.add(testmethodlabel,BorderLayout.CENTER);
        jPane2_1_3.add(testmethod,BorderLayout.EAST);
        jPane2_1_4.add(inputtitle,BorderLayout.CENTER);
        jPane2_1_4.add(inputcontent,BorderLayout.EAST);
        jPanel2_1.add(jPane2_1_1,0);
        jPanel2_1.add(jPane2_1_2,1);
        jPanel2_1.add(jPane2_1_3,2);
        jPanel2_1.add(jPane2_1_4,3);
        //获取窗口
        JLabel into = new JLabel("需要进入的窗口:");
        // One label row plus four frame XPath rows, ordered outermost first, because TestFactory
        // enters frame 1 and then looks for frame 2 inside it, and so on.
        JPanel jPane2_2_1 = new JPanel(new GridLayout(5,0));
        JPanel jPane2_2_1_1 = new JPanel();
        JPanel jPane2_2_1_2 = new JPanel();
        JPanel jPane2_2_1_3 = new JPanel();
        JPanel jPane2_2_1_4 = new JPanel();
        JLabel Xpath1 = new JLabel("Xpath1:");
        JTextField XpathFiled1 = new JTextField(10);
        JLabel Xpath2 = new JLabel("Xpath2:");
        JTextField XpathFiled2 = new JTextField(10);
        JLabel Xpath3 = new JLabel("Xpath3:");
        JTextField XpathFiled3 = new JTextField(10);
        JLabel Xpath4 = new JLabel("Xpath4:");
        JTextField XpathFiled4 = new JTextField(10);

        jPane2_2_1_1.add(Xpath1);
        jPane2_2_1_1.add(XpathFiled1);
        jPane2_2_1_2.add(Xpath2);
        jPane2_2_1_2.add(XpathFiled2);
        jPane2_2_1_3.add(Xpath3);
        jPane2_2_1_3.add(XpathFiled3);
        jPane2_2_1_4.add(Xpath4);
        jPane2_2_1_4.add(XpathFiled4);

        jPane2_2_1.add(into,BorderLayout.CENTER);
        jPane2_2_1.add(jPane2_2_1_1);
        jPane2_2_1.add(jPane2_2_1_2);
        jPane2_2_1.add(jPane2_2_1_3);
        jPane2_2_1.add(jPane2_2_1_4);
        JPanel jPane2_3 = new JPanel(new GridLayout(4,0));
        JButton jButton1 = new JButton("添加到测试文件");
        JButton jButton2 = new JButton("从文件导入测试");
        JButton jButton3 = new JButton("开始测试");
        JButton jButton4 = new JButton("清空操作提示");

        jPane2_3.add(jButton1);
        jPane2_3.add(jButton2);
        jPane2_3.add(jButton3);
        jPane2_3.add(jButton4);
        //显示结果
        JPanel jPane3 = new JPanel(new GridLayout(0,2));
        JPanel jPane3_1 = new JPanel(new BorderLayout());
        JLabel testshow = new JLabel("测试点");
        JLabel anli = new JLabel("测试点1");
        jPane3_1.add(testshow,BorderLayout.NORTH);
        jPane3_1.add(anli,BorderLayout.CENTER);
        jPane3.add(jPane3_1);
        //验证结果
        JPanel jPane3_2 = new JPanel(new BorderLayout());
        JLabel teststatus = new JLabel("测试状态");
        JLabel anlijieguo = new JLabel("失败：没找到点");
        jPane3_2.add(teststatus,BorderLayout.NORTH);
        jPane3_2.add(anlijieguo,BorderLayout.CENTER);
        jPane3.add(jPane3_2);



        jPanel2.add(jPanel2_1);
        jPanel2.add(jPane2_2_1,BorderLayout.CENTER);
        jPanel2.add(jPane2_3);
        jPanel2.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
        jPanel2.setVisible(true);
        jPanel2.setLocation(0,40);
        jPanel2.setSize(windowx,60);
        jPaneltop.add(jPanel1,BorderLayout.NORTH);
        jPaneltop.add(jPanel2);

        jPanelbottom.add(jPane3);
        // The form goes along the top and the log TextArea fills the centre; every handler and the
        // test thread write progress to that area.
        add(jPaneltop,BorderLayout.NORTH);
        TextArea textArea = new TextArea();
        textArea.setFont(new Font("微软雅黑", Font.BOLD, 15));
        textArea.setForeground(Color.GREEN);
        add(textArea,BorderLayout.CENTER);
        setLocation(800,150);
        setTitle("测试");
        setBackground(Color.BLUE);
        setSize(windowx,windowy);
        setVisible(true);
        setLayout(new BorderLayout());
        setResizable(false);
        //事件
        selectfile1.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Only fills the file-name field with the chosen path; the file is neither opened
                // nor created until a step is added.
                JFileChooser chooser = new JFileChooser();
                chooser.setMultiSelectionEnabled(false);
                int returnVal = chooser.showOpenDialog(selectfile1);
                if(returnVal == JFileChooser.APPROVE_OPTION)
                {
                    String filepath = chooser.getSelectedFile().getAbsolutePath();
                    filename.setText(filepath);
                }
            }

        });
        //加载驱动
        drivepath.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                JFileChooser chooser = new JFileChooser();
                chooser.setMultiSelectionEnabled(false);
                int returnVal = chooser.showOpenDialog(selectfile1);
                if(returnVal == JFileChooser.APPROVE_OPTION){
                    // The stored path later becomes webdriver.chrome.driver in ChromDriverUtil;
                    // the start button refuses to run while it is null or empty.
                    chromdriver = chooser.getSelectedFile().getAbsolutePath();
                    drivepath.setText("驱动已加载");
                    textArea.append("驱动加载成功...");
                }
            }
        });
        //添加测试
        jButton1.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                String textname = testname.getText();
                String xpth = xpath.getText();
                String x1 = XpathFiled1.getText();
                String x2 = XpathFiled2.getText();
                String x3 = XpathFiled3.getText();
                String x4 = XpathFiled4.getText();
                // Each blank frame field becomes default_chuangkou so that every frame pair
                // carries text after CHUANG1; the import reads split1[1] for each pair and relies
                // on a value being there.
                if (x1.equals(""))
                    x1= default_chuangkou;
                if (x2.equals(""))
                    x2= default_chuangkou;
                if (x3.equals(""))
                    x3= default_chuangkou;
                if (x4.equals(""))
                    x4= default_chuangkou;

                String filepath = filename.getText();
                Object selectedItem = testmethod.getSelectedItem();
                String testinputvalue = inputcontent.getText();
                // Checks run in this order: file path, name, XPath, then input value only for
                // input tests. Each failure shows a dialog and returns before anything is written,
                // and the dialog's answer is ignored.
                if(filepath.equals("")){
                    JOptionPane.showConfirmDialog(null,
                            "请输入文件路径", "操作提示", JOptionPane.YES_NO_OPTION);
                    return;
                }
                if(textname.equals("")){
                    JOptionPane.showConfirmDialog(null,
                            "请输入测试名称", "操作提示", JOptionPane.YES_NO_OPTION);
                    return;
                }
                if(xpth.equals("")){
                    JOptionPane.showConfirmDialog(null,
                            "请输入xpath字符串", "操作提示", JOptionPane.YES_NO_OPTION);
                    return;
                }
                if(selectedItem.equals("-- 输入测试 --") && testinputvalue.equals("")){
                    JOptionPane.showConfirmDialog(null,
                            "请输入测试值", "操作提示", JOptionPane.YES_NO_OPTION);
                    return;
                }
                // Example: name "login", XPath "//button", click test and no frames gives seven
                // pairs: name, Xpath, 操作方式=click_test and 窗口1 to 窗口4 each holding
                // default_chuangkou. An input test adds input_value first for eight pairs. The
                // order of pairs does not matter because import stores them in a map.
                String content = "";
                if(selectedItem.equals("-- 点击测试 --")){
                    content = "name" + CHUANG1 + textname + CHUANG +
                            "Xpath" + CHUANG1 + xpth + CHUANG +
                            "操作方式" + CHUANG1 + "click_test" + CHUANG +
                            "窗口1" + CHUANG1 + x1 + CHUANG +
                            "窗口2" + CHUANG1 + x2 + CHUANG +
                            "窗口3" + CHUANG1 + x3 + CHUANG +
                            "窗口4" + CHUANG1 + x4 ;

                }else{
                    content = "input_value" + CHUANG1 + testinputvalue + CHUANG +
                            "name" + CHUANG1 + textname + CHUANG +
                            "Xpath" + CHUANG1 + xpth + CHUANG +
                            "操作方式" + CHUANG1 + "Input_Test" + CHUANG +
                            "窗口1" + CHUANG1 + x1 + CHUANG +
                            "窗口2" + CHUANG1 + x2 + CHUANG +
                            "窗口3" + CHUANG1 + x3 + CHUANG +
                            "窗口4" + CHUANG1 + x4 ;
                }
                String state = "导入成功";
                try {
                    // Appends in GBK, the charset the import reads back, and ends the record with
                    // a newline so each readLine yields exactly one step. Only name and XPath are
                    // cleared on success; method, input value, frame fields and file path stay
                    // filled for the next entry.
                    FileWriter writer = new FileWriter(filepath,Charset.forName("GBK"),true);
                    writer.write(content);
                    writer.write("\n");
                    writer.close();
                    testname.setText("");
                    xpath.setText("");
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                    state = "啊！！！我导入失败了";
                }
                textArea.append(textname + ":" + state + "...\n");

            }
        });
        //导入文件
        jButton2.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Asks before replacing steps once the button says re-import or steps are loaded.
                // Only NO keeps them; closing the dialog returns neither YES nor NO, so it falls
                // through to clearing like YES.
                if(jButton2.getText().equals("重新导入") || testcontext.size()>0){
                    int opint = JOptionPane.showConfirmDialog(null,
                            "是否重新导入，重新导入将清空之前导入", "操作提示", JOptionPane.YES_NO_OPTION);
                    System.out.println(1);
                    if(opint == JOptionPane.NO_OPTION )
                        return ;
                    testcontext.clear();
                }
                // Cancelling returns null and aborts, but any steps already cleared above stay
                // cleared. An empty URL is accepted as typed.
                inputaddr = JOptionPane.showInputDialog("请输入文件对应的访问网址");
                if(inputaddr == null)
                    return ;
                JFileChooser chooser = new JFileChooser();
                chooser.setMultiSelectionEnabled(false);
                int returnVal = chooser.showOpenDialog(selectfile1);
                if(returnVal == JFileChooser.APPROVE_OPTION)
                {
                    String filepath = chooser.getSelectedFile().getAbsolutePath();
                    try {
                        // Read with GBK to match the writer; a different charset would garble the
                        // Chinese keys, so lookups such as 窗口1 would return null.
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(filepath), "GBK"));
                        String line = "";
                        while((line=bufferedReader.readLine()) != null){
                            Map<String, String> stringStringHashMap = new HashMap<>();
                            // A saved line with seven pairs becomes a seven-entry map; if a key
                            // repeats within a line, put keeps the later value.
                            String[] split = line.split(CHUANG);
                            for (String s1 : split) {
                                System.out.println(s1);
                                String[] split1 = s1.split(CHUANG1);
                                // split1[0] :表示 变量名称
                                // split1[1] :表示 变量内容
                                stringStringHashMap.put(split1[0],split1[1]);
                            }
                            testcontext.add(stringStringHashMap);
                        }
                        // The button is relabelled only when something was loaded, so an empty
                        // file leaves it unchanged.
                        if(testcontext.size() != 0){

                            jButton2.setText("重新导入");
                            textArea.append("文件：" + chooser.getSelectedFile().getName() + "导入成功...\n");
                        }
                    } catch (Exception ex) {
                        textArea.append("文件" + chooser.getSelectedFile().getName() + "导入失败..." + ex +"\n");
                        ex.printStackTrace();
                    }
                }
            }
        });
        jButton4.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Clears only the log; loaded steps and the chosen driver are kept.
                textArea.setText("");
            }
        });
        jButton3.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Both checks happen on the UI thread before any browser starts, so a missing
                // precondition costs no Chrome launch.
                if(testcontext.size() == 0){
                    JOptionPane.showConfirmDialog(null,
                            "请先导入数据", "操作提示", JOptionPane.YES_NO_OPTION);
                    textArea.append("启动失败，未导入数据..."+"\n");
                    return ;
                }
                if(chromdriver == null || chromdriver.equals("")){
                    JOptionPane.showConfirmDialog(null,
                            "请先选择测试所需驱动", "操作提示", JOptionPane.YES_NO_OPTION);
                    return ;
                }
                //测试在单独线程中运行，窗口不会卡住
                new Thread() {
                    @Override
                    public void run() {
                        // Each press of start launches a separate Chrome instance, and that
                        // instance is used for this run only.
                        ChromDriverUtil chromDriverUtil = new ChromDriverUtil(chromdriver);
                        WebDriver chromDriver = chromDriverUtil.getChromDriver();
                        // All steps run in one page session, in file order. testXpath never
                        // returns to the top document, so frame switches made for one step remain
                        // in effect for the next.
                        chromDriver.get(inputaddr);
                        // Iterates over a copy so that clearing or reloading testcontext from the
                        // UI during a run does not disturb this loop.
                        for (Map<String,String> s : new ArrayList<>(testcontext)){
                            textArea.append("正在测试：" + s.get("name"));
                            try {
                                // Any exception, whether a wait timeout, a missing element or a
                                // missing map key, is logged as a failure and the loop moves on to
                                // the next step.
                                new TestFactory().testXpath(chromDriver,s);
                                textArea.append("..."+"\t\t"+"测试成功"+"\n");
                            } catch (Exception ex) {
                                textArea.append("..."+"\t\t"+"测试失败..."+ex +"\n");
                                ex.printStackTrace();
                            }
                        }
                    }
                }.start();
            }
        });

    }

    public static void main(String[] args)  {
        // The constructor builds and shows the window itself, so nothing else is needed here.
        new JFramea();

    }
}
