/*
 * Shows a fixed block of game instructions on a form with a single back command. Pressing back
 * puts previousScreen on the display of midlet, so both public fields must be assigned before the
 * user presses back.
 */
package robin;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class HelpForm extends Form implements CommandListener {
	public RobinMIDlet midlet;
    public Command backCommand = new Command("后退", Command.BACK, 2);
    public RobinCanvas previousScreen;

	public HelpForm(String title) {
		super(title);
        // The form listens to its own commands, so commandAction below only has to check for
        // backCommand.
        this.setCommandListener(this);
        this.addCommand(backCommand);
        this.append("游戏者在游戏主选单中选择开始游戏命令后进入游戏。" +
          "进入游戏后，游戏者要控制罗宾汉在树藤上阻击前来捉拿罗宾汉的皇家士兵，" +
          "游戏者通过手机的方向键来控制罗宾汉的上下移动，在移动中罗宾汉可以发射弓箭来射击对面树藤上陆续向下爬行的士兵" +
          "（罗宾汉每次可以同时发射3发弓箭，当弓箭全部到达对面最远处藤条的时，可以开始下三发弓箭的发射）。" +
          "罗宾汉的对面共有三条藤，每条藤的长度相同，士兵从悬崖边上向下滑落，通过树藤到达地面。" +
          "凡到达地面的士兵，罗宾汉的箭便不能射中，但可以通过投掷青果砸死经过的士兵，但青果的数量只有3枚。" +
          "每放过一个士兵，士兵移至罗宾汉后面的树藤，罗宾汉的移动范围就会减小。" +
          "凡是右方有敌人的范围均不能移动，否则算为损失1条生命，当放过5名士兵后，游戏宣布结束。" +
          "每一关有规定的士兵数量，当阻止完所有的士兵后则为过关。游戏者共有3条生命，丧失全部生命后，游戏结束。" +
          "没增加10000分，加一条生命。游戏共为5关循环关卡。\n关于:\nwww.gamestudio.example\n");         
	}
	
    public void commandAction(Command c, Displayable d) {
        // Any other command is ignored and the form stays on screen.
        if(c == backCommand) {
        	Display.getDisplay(midlet).setCurrent(previousScreen);
	   } 
    }
}
