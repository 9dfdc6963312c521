/*
 * Drives the JFramea window through its Swing components the way a user would, and checks its
 * controls, the step file it writes, the steps it imports and the text of its log area. Each test
 * presses buttons with press, then answers any file chooser or option pane that opens with choose
 * or reply, which wait for a showing dialog. The until helper polls the log for text that is
 * written later, off the test thread. Components are located by find, which walks the component
 * tree in order and takes the first match at or after a label or button with the given text.
 */
package com.allevex;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.TextArea;
import java.awt.Window;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

public class JFrameaTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * JUnit builds a new test instance for each test method, so every test starts with its own
     * fresh frame.
     */
    JFramea frame = new JFramea();

    @After
    public void close() {
        for (Window window : Window.getWindows())
            window.dispose();
        // Child processes still running after a test are destroyed so they do not outlive the
        // window and carry over into the next test.
        ProcessHandle.current().descendants().forEach(ProcessHandle::destroy);
    }

    @Test
    public void opensTheWindowWithItsControls() {
        assertTrue(frame.isShowing());
        assertEquals("测试", frame.getTitle());
        // Because the type asked for is Component, find returns the label or button carrying the
        // text itself, so this only proves that each text is present.
        for (String text : new String[]{"文件名称", "选择文件路径", "选择测试驱动", "测试名称:", "X - path：", "测试方式：",
                "输入内容：", "Xpath1:", "Xpath2:", "Xpath3:", "Xpath4:", "添加到测试文件", "从文件导入测试", "开始测试", "清空操作提示"})
            assertNotNull(text, find(frame, text, Component.class));
        // The log is the first AWT TextArea found anywhere in the frame.
        assertNotNull(log());
    }

    @Test
    public void choosesTheTestFile() throws Exception {
        File file = tmp.newFile("steps.txt");
        press("选择文件路径");
        choose(file);
        assertEquals(file.getAbsolutePath(), find(frame, "文件名称", JTextField.class).getText());
    }

    @Test
    public void choosesTheDriver() throws Exception {
        press("选择测试驱动");
        choose(new File("/usr/bin/chromedriver"));
        assertNotNull(find(frame, "驱动已加载", JButton.class));
        assertEquals("驱动加载成功...", log().getText());
    }

    @Test
    public void addsAClickAndAnInputStepToTheFile() throws Exception {
        // The file is not created beforehand, so the first added step must create it.
        File file = new File(tmp.getRoot(), "steps.txt");
        addStep(file.getPath(), "点", "//button", null, "");
        addStep(file.getPath(), "输", "//input", "你好", "//iframe");
        List<String> lines = new ArrayList<>();
        // The file is read as GBK, and the separators CHUANG and CHUANG1 are swapped for | and =
        // so the expected lines can be written plainly. For example, the input step gets
        // input_value first, 窗口1=//iframe, and 空 for each window field left empty.
        for (String line : Files.readAllLines(file.toPath(), Charset.forName("GBK")))
            lines.add(line.replace(frame.CHUANG, "|").replace(frame.CHUANG1, "="));
        assertEquals(List.of("name=点|Xpath=//button|操作方式=click_test|窗口1=空|窗口2=空|窗口3=空|窗口4=空",
                "input_value=你好|name=输|Xpath=//input|操作方式=Input_Test|窗口1=//iframe|窗口2=空|窗口3=空|窗口4=空"), lines);
        assertEquals("", find(frame, "测试名称:", JTextField.class).getText());
        assertEquals("", find(frame, "X - path：", JTextField.class).getText());
        assertEquals("点:导入成功...\n输:导入成功...\n", log().getText());
    }

    @Test
    public void promptsForAnEmptyFieldAndWritesNothing() throws Exception {
        String path = new File(tmp.getRoot(), "steps.txt").getPath();
        // Each row holds the path, name, xpath, input and the expected prompt, and each row leaves
        // exactly one required field empty.
        for (String[] step : new String[][]{{"", "点", "//a", null, "请输入文件路径"}, {path, "", "//a", null, "请输入测试名称"},
                {path, "点", "", null, "请输入xpath字符串"}, {path, "输", "//a", "", "请输入测试值"}}) {
            addStep(step[0], step[1], step[2], step[3], "");
            assertEquals(step[4], reply(JOptionPane.YES_OPTION, null));
        }
        // After the four refused steps, neither the file nor any log line may exist.
        assertFalse(new File(path).exists());
        assertEquals("", log().getText());
    }

    @Test
    public void importsTheStepsAndAsksBeforeImportingAgain() throws Exception {
        File file = new File(tmp.getRoot(), "steps.txt");
        addStep(file.getPath(), "点", "//button", null, "");
        addStep(file.getPath(), "输", "//input", "你好", "");
        // The address is typed into the input prompt before the file chooser opens, and the import
        // message is awaited because it may appear later.
        importFile("http://127.0.0.1/", file);
        until("文件：steps.txt导入成功...\n");
        assertNotNull(find(frame, "重新导入", JButton.class));
        assertEquals("你好", frame.testcontext.get(1).get("input_value"));
        String shown = log().getText();
        press("重新导入");
        // Answering NO must close the dialog and leave both imported steps and the log exactly as
        // they were.
        assertEquals("是否重新导入，重新导入将清空之前导入", reply(JOptionPane.NO_OPTION, null));
        for (Window window : Window.getWindows())
            assertFalse(window instanceof JDialog && window.isShowing());
        assertEquals(2, frame.testcontext.size());
        assertEquals(shown, log().getText());
    }

    @Test
    public void refusesToStartWithNothingImportedOrNoDriver() throws Exception {
        press("开始测试");
        assertEquals("请先导入数据", reply(JOptionPane.YES_OPTION, null));
        until("启动失败，未导入数据...\n");
        File file = new File(tmp.getRoot(), "steps.txt");
        addStep(file.getPath(), "点", "//button", null, "");
        importFile("http://127.0.0.1/", file);
        press("开始测试");
        assertEquals("请先选择测试所需驱动", reply(JOptionPane.YES_OPTION, null));
        assertFalse(log().getText().contains("正在测试"));
    }

    @Test
    public void runsTheImportedStepsInChromium() throws Exception {
        BlockingQueue<String> got = new LinkedBlockingQueue<>();
        // Port 0 lets the system choose a free port, which is read back when the address is built
        // for the import.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/got"))
                got.add(exchange.getRequestURI().getQuery());
            // The main page's button reports the input's current value to /got, and the iframe
            // page's button reports frame, so the queue records which steps really clicked.
            byte[] page = (path.equals("/frame") ? "<button onclick=\"fetch('/got?frame')\">框</button>"
                    : "<input><button onclick=\"fetch('/got?'+document.querySelector('input').value)\">按</button>"
                    + "<iframe src=\"/frame\"></iframe>").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        server.start();
        try {
            File file = new File(tmp.getRoot(), "steps.txt");
            addStep(file.getPath(), "输", "//input", "hello", "");
            // This xpath matches no element, so this step is expected to fail while the others
            // succeed.
            addStep(file.getPath(), "无", "//nothing", null, "");
            addStep(file.getPath(), "按", "//button", null, "");
            addStep(file.getPath(), "框", "//button", null, "//iframe");
            importFile("http://127.0.0.1:" + server.getAddress().getPort() + "/", file);
            press("选择测试驱动");
            choose(new File("/usr/bin/chromedriver"));
            press("开始测试");
            until("正在测试：无");
            // While the failing step is still running, the next step must not have started, which
            // shows the steps run one after another.
            assertFalse("the window waits for the steps", log().getText().contains("正在测试：按"));
            // The text 测试 begins both the success and the failure result, so this waits for the
            // last step to finish either way.
            until("正在测试：框...\t\t测试");
            for (String step : new String[]{"输...\t\t测试成功", "无...\t\t测试失败...", "按...\t\t测试成功", "框...\t\t测试成功"})
                assertThat(log().getText(), containsString("正在测试：" + step));
            // A poll that times out returns null, so the assertion fails instead of hanging.
            assertEquals("hello", got.poll(10, TimeUnit.SECONDS));
            assertEquals("frame", got.poll(10, TimeUnit.SECONDS));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void clearsTheLog() throws Exception {
        log().append("驱动加载成功...");
        press("清空操作提示");
        assertEquals("", log().getText());
    }

    void addStep(String path, String name, String xpath, String input, String window1) throws Exception {
        // All fields are set in one task on the event thread, so the press that follows sees a
        // consistent form.
        SwingUtilities.invokeAndWait(() -> {
            find(frame, "文件名称", JTextField.class).setText(path);
            find(frame, "测试名称:", JTextField.class).setText(name);
            find(frame, "X - path：", JTextField.class).setText(xpath);
            // A null input selects index 0, the click method; any other input, even an empty one,
            // selects index 1, the input method.
            find(frame, "测试方式：", JComboBox.class).setSelectedIndex(input == null ? 0 : 1);
            find(frame, "输入内容：", JTextField.class).setText(input);
            find(frame, "Xpath1:", JTextField.class).setText(window1);
        });
        press("添加到测试文件");
    }

    void importFile(String address, File file) throws Exception {
        press("从文件导入测试");
        assertEquals("请输入文件对应的访问网址", reply(JOptionPane.OK_OPTION, address));
        choose(file);
    }

    /** Presses the button the way a user does, on the event thread, and waits for it unless it opens a dialog. */
    void press(String text) throws Exception {
        JButton button = find(frame, text, JButton.class);
        // The click is queued rather than run directly, so a modal dialog it opens blocks only the
        // event thread and not the test.
        SwingUtilities.invokeLater(button::doClick);
        // The empty task runs after the click finishes or, if the click shows a modal dialog,
        // inside that dialog's own event loop, so this call returns in both cases.
        SwingUtilities.invokeAndWait(() -> {});
    }

    void choose(File file) throws Exception {
        JFileChooser chooser = dialog(JFileChooser.class);
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        // The second flush lets the work triggered by the approval finish before the caller checks
        // the result.
        SwingUtilities.invokeAndWait(() -> {});
    }

    /** Answers the option pane that shows, typing the input first if there is one, and returns its message. */
    String reply(int option, String input) throws Exception {
        JOptionPane pane = dialog(JOptionPane.class);
        SwingUtilities.invokeAndWait(() -> {
            if (input != null)
                pane.setInputValue(input);
            // Setting the value closes the pane's dialog, and the input value is set first so that
            // an input prompt returns it.
            pane.setValue(option);
        });
        SwingUtilities.invokeAndWait(() -> {});
        // The message is read only after the pane closes, and String.valueOf also accepts a
        // message that is not a string.
        return String.valueOf(pane.getMessage());
    }

    void until(String shown) throws InterruptedException {
        // Up to 600 checks, 100 ms apart, allow about 60 seconds before the assertion fails and
        // shows the whole log.
        for (int i = 0; i < 600 && !log().getText().contains(shown); i++)
            Thread.sleep(100);
        assertThat(log().getText(), containsString(shown));
    }

    TextArea log() {
        return find(frame, null, TextArea.class);
    }

    static <T> T dialog(Class<T> type) throws InterruptedException {
        // Up to 100 checks, about 10 seconds; the sleep sits in the update clause, so the first
        // check does not wait.
        for (int i = 0; i < 100; i++, Thread.sleep(100))
            for (Window window : Window.getWindows())
                if (window instanceof JDialog && window.isShowing() && find((JDialog) window, null, type) != null)
                    return find((JDialog) window, null, type);
        throw new AssertionError("no dialog with " + type.getSimpleName());
    }

    /** The first component of the type at or after the label or button with the text (anywhere when it is null). */
    static <T> T find(Container in, String text, Class<T> type) {
        boolean after = text == null;
        for (Component component : all(in)) {
            // Once a label or button with the text is seen, the |= keeps the flag true. For
            // example, asking for 文件名称 with JTextField skips that label and returns the next text
            // field in tree order.
            after |= text != null && text.equals(component instanceof JLabel ? ((JLabel) component).getText()
                    : component instanceof AbstractButton ? ((AbstractButton) component).getText() : null);
            if (after && type.isInstance(component))
                return type.cast(component);
        }
        return null;
    }

    static List<Component> all(Container in) {
        List<Component> all = new ArrayList<>();
        // The walk is depth first with each parent before its children, so the list order follows
        // the order the containers hold their components.
        for (Component component : in.getComponents()) {
            all.add(component);
            if (component instanceof Container)
                all.addAll(all((Container) component));
        }
        return all;
    }
}
