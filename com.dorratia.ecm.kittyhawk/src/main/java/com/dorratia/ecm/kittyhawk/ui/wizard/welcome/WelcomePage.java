/*
 * Static welcome page for the shop creation wizard. createControl builds a disabled, read-only
 * StyledText and a closing label, then fillText appends the text piece by piece. Styles are set by
 * character offset or line index while the text grows, so each styling call depends on exactly how
 * many lines have been appended before it; changing or reordering the appends shifts which lines
 * are styled.
 */
package com.dorratia.ecm.kittyhawk.ui.wizard.welcome;

import com.dorratia.base.swt.dialogs.dialogfields.DialogField;
import com.dorratia.solarrcp.core.utils.RcpEnvUtil;
import com.dorratia.ecm.kittyhawk.ui.icons.ImageManager;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.Bullet;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GlyphMetrics;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * 欢迎页面
 */
public class WelcomePage extends WizardPage {

	private StyledText infoText;
	protected WelcomePage(String pageName) {
		super(pageName);
	}

	public void createControl(Composite parent) {
		setTitle("欢迎使用" + RcpEnvUtil.getProductName());
		setDescription("飞鹰快递单打印软件E3带给您的不仅仅只是打印快递单");
		setImageDescriptor(ImageManager
				.getImageDescriptor("/icons/wizban/e-logo-wiz.png"));

		Composite shellComposite = new Composite(parent, SWT.NONE);
		GridLayoutFactory.swtDefaults().applyTo(shellComposite);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(shellComposite);
		
		Color background = shellComposite.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND);
		
		infoText=new StyledText(shellComposite, SWT.MULTI|SWT.WRAP|SWT.READ_ONLY|SWT.BORDER);
		GridDataFactory.fillDefaults().hint(450, SWT.DEFAULT).grab(true, true).applyTo(infoText);
		infoText.setLineSpacing(5);
		// Disabling the text area stops selection and focus; the background is then set explicitly
		// to the list colour.
		infoText.setEnabled(false);
		infoText.setBackground(background);
		
		DialogField.createEmptySpace(shellComposite);
		Label label=new Label(shellComposite, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(label);
		label.setText("接下来，本向导将会引导您创建第一个店铺");
		
		// Must run after infoText exists, since it writes into that widget.
		fillText();
		setControl(shellComposite);
	}
	
	private void fillText() {
		Color fontColor = getShell().getDisplay().getSystemColor(SWT.COLOR_BLUE);
		// 一部分有颜色

		
		int offset=infoText.getText().length();
		infoText.append("不仅仅只是打印快递单");
		StyleRange styleRange = new StyleRange(offset,infoText.getText().length()-offset, fontColor, null, SWT.BOLD);
		infoText.setStyleRange(styleRange);
		

		

		infoText.setLineAlignment(0, 1, SWT.CENTER);
		infoText.append("\n");
		infoText.append(RcpEnvUtil.getProductName()+"是"+"示例工作室"+"出品的，专门为广大网商朋友度身打造的一款软件。");
		
		infoText.setLineIndent(1, 1, 20);
		infoText.append("\n");
		infoText.append("基于目前广泛使用的E0版本，综合大量实际使用者的意见和反馈，借助于先进的软件技术和设计，E3版本将快递单打印软件推向了一个新高度。");
		
		
		infoText.setLineIndent(2, 1, 20);
		infoText.append("\n");
		
		//设置一段空行
		infoText.append("\n");

		infoText.append("功能全面升级：");
		infoText.append("\n");
		infoText.append("数据海量存储 - 保存您的数据，分析挖掘商机\n");
		infoText.append("订单管理 - 旗标、分类查询等多种手段，有效处理订单、准确发货\n");
		infoText.append("多店铺支持 - 集中全面把握您的销售状态\n");
		infoText.append("多种订单导入方式 - 批量下载、网页提单、在线更新，多种订单导入方式供您选择\n");
		infoText.append("快递单模板设计器 - 模板随心改，字体、形状、大小等都可以修改\n");
		
		StyleRange bulletStyle = new StyleRange();
		// Width 40 reserves room at the start of each bulleted line for the bullet glyph, which
		// takes the blue foreground.
		bulletStyle.metrics=new GlyphMetrics(0, 0, 40);
		bulletStyle.foreground = fontColor;
		Bullet bullet=new Bullet(bulletStyle);
		infoText.setLineBullet(5,5, bullet);

		infoText.append("\n");
		infoText.append("更多的实用功能和贴心的软件设计，您一用便知。");
	}

}
