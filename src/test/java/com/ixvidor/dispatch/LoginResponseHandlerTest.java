package com.ixvidor.dispatch;

import static org.junit.Assert.assertTrue;

import com.ixvidor.util.ByteStream;
import com.ixvidor.util.CyclicList;
import com.ixvidor.util.LayoutGroup;
import com.ixvidor.util.TextMeter;
import com.ixvidor.view.canvas.GameView;
import com.ixvidor.view.dialog.MessageBox;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginResponseHandlerTest {

    /**
     * Account-server replies (group 1, key:value text split on "</br>", also back to back, keys
     * and values trimmed, blocks without ':' skipped) that refuse: each error code shows its own
     * notice, an unknown code the timeout notice, and quick enter refuses a server whose status is
     * not 1; a version refusal (10017) keeps its download address for the prompt's 确定.
     */
    @Test
    public void refusalsShowTheirNotice() throws Exception {
        GameView.textMeter = new TextMeter();
        GameView.charWidth = GameView.textMeter.measureChar('国');
        GameView.lineHeight = GameView.textMeter.getLineHeight();
        GameView.layoutWidth = 800;
        GameView.layoutHeight = 480;
        String[][] cases = {
            {"010100F0", "success : 10005 </br>no colon</br>downloadAddress:0", "密码不正确"},
            {"010100F0", "downloadAddress:http://h:80/a</br>success:10007", "该账号已被封，请与客服联系"},
            {"010100F0", "success:10099", "登录超时请重试"},
            {"010100F0", "downloadAddress:0</br></br>success:10005", "密码不正确"},
            {"010100F5", "success:10020", "登录失败"},
            {"010100F1", "success:0</br>status:0", "服务器尚未开启"},
            {"010100F1", "success:10017</br>downloadAddress:http://h:80/b", "客户端版本不符，是否下载最新客户端？"},
            {"010100F5", "success:10017</br>downloadAddress:http://h:80/c", "客户端版本不符，是否下载最新客户端？"},
        };
        for (String[] c : cases) {
            byte[] text = c[1].getBytes(StandardCharsets.UTF_8);
            ByteStream frame = new ByteStream((byte) 0);
            frame.writeInt(Integer.parseInt(c[0], 16));
            frame.writeInt(text.length);
            frame.writeBytes(text);
            PacketDispatcher.instance().dispatch(new ByteStream(frame.toByteArray()));
            assertTrue(c[1], MessageBox.isShowing() && shownText().hasName(c[2]));
            assertTrue(c[1], !c[1].contains("10017") || c[1].endsWith("downloadAddress:" + GameView.packUrls[0]));
        }
    }

    static LayoutGroup shownText() throws Exception {
        Field queue = MessageBox.class.getDeclaredField("queue");
        Field text = MessageBox.class.getDeclaredField("messageText");
        queue.setAccessible(true);
        text.setAccessible(true);
        return (LayoutGroup) text.get(((CyclicList) queue.get(null)).getLast());
    }
}
