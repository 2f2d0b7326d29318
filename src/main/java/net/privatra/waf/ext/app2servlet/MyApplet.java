/*
 * Test applet with three text fields and a button. Each component is created on the first call of
 * its getter and cached in its field, so init and the button's listener share the same instances.
 * Pressing the button writes fixed text into the second and third fields and does nothing else.
 */
package net.privatra.waf.ext.app2servlet;

import java.applet.Applet;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JTextField;

/**
 * 自定义的测试applet程序
 */
public class MyApplet extends Applet 
{
    private JButton ivjJButton1 = null;
    private JTextField ivjJTextField1 = null;
    private JTextField ivjJTextField2 = null;
    private JTextField ivjJTextField3 = null;

    public void init()
    {
        this.setSize(511, 111);
        // The applet's default flow layout places components in add order: first field, button,
        // second field, third field.
        this.add(getJTextField1(), (Object)null);
        this.add(getJButton1(), (Object)null);
        this.add(getJTextField2(), (Object)null);
        this.add(getJTextField3(), (Object)null);
    }

	/**
	 * Return the JTextField1 property value.
	 *
	 * @return JTextField
	 */
	private JTextField getJTextField1()
	{
		// If the constructor throws, the trace is printed and null is returned; the field stays
		// null, so the next call tries again.
		if (this.ivjJTextField1 == null)
		{
			try
			{
				this.ivjJTextField1 = new JTextField();
				this.ivjJTextField1.setName("JTextField1");
                // Ten columns set the field's preferred width, which the flow layout uses.
                this.ivjJTextField1.setColumns(10);
			}
			catch (Throwable ivjExc)
			{
				ivjExc.printStackTrace();
			}
		}
		return this.ivjJTextField1;
	}

	/**
	 * Return the JTextField2 property value.
	 *
	 * @return JTextField
	 * 
	 */
	private JTextField getJTextField2()
	{
		if (this.ivjJTextField2 == null)
		{
			try {
				this.ivjJTextField2 = new JTextField();
				this.ivjJTextField2.setName("JTextField2");
                this.ivjJTextField2.setColumns(10);
			} catch (Throwable ivjExc) {
				ivjExc.printStackTrace();
			}
		}
		return this.ivjJTextField2;
	}

	/**
	 * Return the JTextField3 property value.
	 *
	 * @return JTextField
	 */
	private JTextField getJTextField3()
	{
		if (this.ivjJTextField3 == null)
		{
			try {
				this.ivjJTextField3 = new JTextField();
				this.ivjJTextField3.setName("JTextField3");
                this.ivjJTextField3.setColumns(10);
			} catch (Throwable ivjExc) {
				ivjExc.printStackTrace();
			}
		}
		return this.ivjJTextField3;
	}

    private void submit()
    {
        this.getJTextField2().setText("hello");
        this.getJTextField3().setText("world");
    }

    /**
     * Return the JButton1 property value.
     * @return JButton
     */
    private JButton getJButton1()
    { if (this.ivjJButton1 == null) {
      try {
        this.ivjJButton1 = new JButton();
        this.ivjJButton1.setName("JButton1");
        this.ivjJButton1.setText("提交");
          //注册按钮的行为响应
        this.ivjJButton1.addActionListener(new ActionListener() 
        { public void actionPerformed(ActionEvent e) 
          { if (e.getSource() == getJButton1()) 
            {
                // getJButton1 in the check returns the cached button, since the field is set
                // before any click can fire, so no new button is made.
                submit();
            }
          }
          });
      } catch (Throwable ivjExc) {
        ivjExc.printStackTrace();
      }
    }
    return this.ivjJButton1;
    }
}
