/*
 * Before each test a fresh context loads beans-test.xml from the test class path, and after each
 * test the parcel.site System property is cleared. A value set in one test therefore cannot leak
 * into another test's placeholder resolution. Assertions read Parcel's fields directly.
 */
package com.renmezo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.renmezo.springframework.beans.BeansException;
import com.renmezo.springframework.beans.factory.BeanFactory;
import com.renmezo.springframework.beans.factory.config.PropertyPlaceholderConfigurer;
import com.renmezo.springframework.context.ApplicationContext;
import com.renmezo.springframework.context.ApplicationContextAware;
import com.renmezo.springframework.context.support.ClassPathXmlApplicationContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The bean context read from XML: its beans, placeholders and failed lookups. */
public class FrameworkTest {

	/**
	 * Its two-argument constructors differ only in the second parameter, so which one the factory
	 * picks depends on argument conversion; it implements ApplicationContextAware to show the
	 * listener hand-off.
	 */
	public static class Parcel implements ApplicationContextAware {
		String label;
		int count;
		boolean urgent;
		Parcel next;
		ApplicationContext context;

		public Parcel() {}

		public Parcel(String label, int count) {
			this.label = label;
			this.count = count;
		}

		public Parcel(String label, Parcel next) {
			this.label = label;
			this.next = next;
		}

		public void setLabel(String label) {
			this.label = label;
		}

		public void setCount(int count) {
			this.count = count;
		}

		public void setUrgent(boolean urgent) {
			this.urgent = urgent;
		}

		public void setNext(Parcel next) {
			this.next = next;
		}

		public void setApplicationContext(ApplicationContext context) {
			this.context = context;
		}
	}

	private ClassPathXmlApplicationContext context;
	private BeanFactory factory;

	@Before
	public void load() {
		context = new ClassPathXmlApplicationContext();
		context.load("beans-test.xml");
		factory = context.getBeanFactory();
	}

	@After
	public void clearSystemProperty() {
		System.clearProperty("parcel.site");
	}

	@Test
	public void valuesRefsNestedBeansConstructorArgumentsAndTheContext() {
		Parcel first = context.getBean("first", Parcel.class);
		assertEquals("AB1234567890", first.label);
		// XML values always arrive as Strings, so this int shows the conversion through
		// Integer.valueOf.
		assertEquals(3, first.count);
		assertTrue(first.urgent);
		assertEquals("inner", first.next.label);
		assertEquals(1, first.next.count);
		assertSame(context, first.context);

		Parcel second = (Parcel) factory.getBean("second");
		assertEquals("https://site.example.com/track", second.label);
		// A ref to a singleton yields the very object that the lookup by name returns.
		assertSame(first, second.next);
		assertSame(context, second.context);
		assertEquals("classpath:beans-test.properties", context.getBean(PropertyPlaceholderConfigurer.class).getLocation());
	}

	@Test
	public void aliasesSingletonsAndPrototypes() {
		assertSame(factory.getBean("first"), factory.getBean("start"));
		assertSame(factory.getBean("first"), factory.getBean("head"));
		// origin is an alias of first, so the answer is the id followed by the other aliases in
		// registration order, without origin.
		assertArrayEquals(new String[] { "first", "start", "head" }, factory.getAliases("origin"));
		assertTrue(factory.containsBean("head") && !factory.containsBean("last"));
		assertTrue(factory.isSingleton("origin") && factory.isPrototype("second"));
		assertNotSame(factory.getBean("second"), factory.getBean("second"));
		// Explicit args replace the XML constructor arguments; "XY1" with a Parcel fits only
		// Parcel(String, Parcel).
		Parcel made = (Parcel) factory.getBean("second", "XY1", factory.getBean("first"));
		assertEquals("XY1", made.label);
		assertSame(Parcel.class, factory.getType("start"));
		assertTrue(factory.isTypeMatch("second", ApplicationContextAware.class));
	}

	@Test
	public void systemPropertyWinsOverThePropertiesFile() {
		// Set after load: second is a prototype, so it is made, and its placeholder resolved, on
		// the lookup below.
		System.setProperty("parcel.site", "http://127.0.0.1:8080");
		assertEquals("http://127.0.0.1:8080/track", ((Parcel) factory.getBean("second")).label);
	}

	@Test
	public void failedLookupsAreBeansExceptions() {
		// Each lookup must throw BeansException; the second-to-last fails because "not a parcel"
		// converts neither to int nor to Parcel.
		Runnable[] lookups = {
			() -> factory.getBean("missing"),
			() -> factory.isSingleton("missing"),
			() -> factory.getBean("first", String.class),
			() -> context.getBean(Parcel.class),
			() -> factory.getBean("broken"),
			() -> factory.getBean("unresolved"),
			() -> factory.getBean("second", "XY1", "not a parcel"),
			() -> context.load("missing.xml"),
		};
		for (int i = 0; i < lookups.length; i++) {
			try {
				lookups[i].run();
				// fail throws AssertionError, which the catch below does not take, so a lookup
				// that passes ends the test.
				fail("lookup " + i + " passed");
			} catch (BeansException e) {
				// expected
			}
		}
	}
}
