/*
 * Robolectric tests for the database class, each opening a new database object on the application
 * context. They cover table creation, the r_value settings store and its counters, vehicle and
 * driver rows, code characters, the chat list and toasts. They also cover violation-code lookups
 * against a local HTTP server, and saving violation records both to tables and to packet files in
 * external storage. The helpers rows, record, addvehicle and packetFile turn queries, records and
 * files into plain values that the assertions compare.
 */
package com.landerex;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.widget.Toast;

import com.Utils.chatobj;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class databaseTest{

	private Context ctx;
	private database db;

	@Before
	public void open()
	{
		ctx=RuntimeEnvironment.getApplication();
		db=new database(ctx);
	}
	/**
	 * Reads only column 0 of each row and closes the cursor, so an assertion can compare a plain
	 * list of strings.
	 */
	private List<String> rows(String sql)
	{
		List<String> vs=new ArrayList<String>();
		Cursor cursor=db.getCursor(sql);
		while(cursor.moveToNext())vs.add(cursor.getString(0));
		cursor.close();
		return vs;
	}
	/**
	 * Time goes in before act, so getSaveValue lists 违法时间 first, because wfinfo keeps insertion
	 * order.
	 */
	private wfinfo record(wfinfo w,String time,String act)
	{
		w.put("违法时间",time);
		w.put("违法行为",act);
		return w;
	}
	private void addvehicle(String hp)
	{
		//the app's screens add a vehicle with exec before its records are fetched
		db.exec("insert into r_vehicle(d_type,d_number,d_cjh)values('02','"+hp+"','')");
	}
	/**
	 * Reads back, as UTF-8, the packet file that the records are expected to be written to in
	 * external storage.
	 */
	private String packetFile(String packet) throws Exception
	{
		return new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(),packet).toPath()),StandardCharsets.UTF_8);
	}

	@Test
	public void openCreatesTablesAndLogsCounters()
	{
		assertTrue(ctx.getDatabasePath("m_db").exists());
		// Right after opening, only these three r_ tables are expected, so the r_code, r_chatlist,
		// r_wfdm and r_dwflist tables used later must appear on first use.
		assertEquals(Arrays.asList("r_driver","r_value","r_vehicle"),rows("select name from sqlite_master where type='table' and name like 'r_%' order by name"));
		db.addquery();
		// Opening a second database object is expected to log the counters under test1, where
		// addquery has already raised qcount to 1.
		new database(ctx);
		assertTrue(ShadowLog.getLogsForTag("test1").stream().anyMatch(l->l.msg.contains("qcount:1")));
	}

	@Test
	public void settingsRoundTripReplaceAndDropQuotes()
	{
		db.setValue("city","成都");
		assertEquals("成都",db.getValue("city"));
		db.setValue("city","北京");
		assertEquals("北京",db.getValue("city"));
		assertEquals(1,rows("select value from r_value where option='city'").size());
		// Single quotes are dropped from both the option and the value, so it's/a'b is read back
		// under its as ab.
		db.setValue("it's","a'b");
		assertEquals("ab",db.getValue("its"));
		assertEquals("",db.getValue("unknown"));
	}

	@Test
	public void countersAddUp()
	{
		db.addquery();
		db.addquery();
		db.addfail();
		db.addwfs(3);
		db.addwfs(2);
		// Counters are stored as strings; addwfs adds its argument, so 3 then 2 gives 5.
		assertEquals("2",db.getValue("qcount"));
		assertEquals("1",db.getValue("fail"));
		assertEquals("5",db.getValue("wfs"));
	}

	@Test
	public void execAndCursor()
	{
		assertTrue(db.exec("insert into r_value(option,value)values('a','1')"));
		// A failing statement, here a missing table, makes exec return false rather than throw.
		assertFalse(db.exec("insert into no_table values(1)"));
		assertEquals(Arrays.asList("1"),rows("select value from r_value where option='a'"));
	}

	@Test
	public void vehicles()
	{
		for(String hp:new String[]{"川A12345","川A23456","川A34567"})
			db.exec("insert into r_vehicle(d_type,d_number,d_cjh)values('02','"+hp+"','E"+hp.substring(3)+"')");
		assertTrue(db.addshow());
		db.exec("insert into r_vehicle(d_type,d_number,d_cjh)values('01','川A45678','E45678')");
		assertFalse(db.addshow());
		List<vehicle> vs=db.getvehicles();
		assertEquals(4,vs.size());
		assertEquals("川A12345",vs.get(0).号牌号码);
		vehicle v=db.getonevehicle("川A45678");
		assertEquals("01",v.hpzl);
		assertEquals("川A45678",v.hphm);
		assertEquals("E45678",v.engine);
		// Integer primary keys count up from 1 in insertion order, so the fourth insert, 川A45678,
		// has id 4.
		assertEquals("4",v.id);
		// An unknown plate still yields a vehicle object, with a null id. A123 and 川A123456 both
		// miss, so plates must match exactly, not by prefix or extension.
		assertNull(db.getonevehicle("A123").id);
		assertNull(db.getonevehicle("川A123456").id);
	}

	@Test
	public void drivers()
	{
		db.exec("insert into r_driver(xm,jsz,dabh)values('张三','510101199001011234','5101001')");
		driver d=db.getdrivers().get(0);
		assertEquals("张三",d.name);
		assertEquals("510101199001011234",d.jszh);
		assertEquals("5101001",d.dabh);
	}

	@Test
	public void codeCharacters()
	{
		String seed="半背唱答法赶感哥海火际件建旧慢女七青任神叔题位细压音章准座";
		assertEquals(seed,db.getcode());
		// A second call returns the same 29 characters, so the seed is not stored twice.
		assertEquals(seed,db.getcode());
		db.addcode("半甲乙");
		assertEquals(Arrays.asList("2"),rows("select times from r_code where value='半'"));
		// addcode counts 半 again, to 2, and adds 甲 and 乙, yet the result is the seed plus 甲 only:
		// 30 characters, with 乙 left out.
		assertEquals(seed+"甲",db.getcode());
	}

	@Test
	public void chatList() throws Exception
	{
		Activity act=Robolectric.buildActivity(Activity.class).setup().get();
		String path=new system().getfilepath(act);
		File voice=new File(path,"v1");
		File other=new File(path,"other");
		assertTrue(voice.createNewFile());
		assertTrue(other.createNewFile());
		db.exec("insert into r_chatlist(d_type,d_value)values('1','你好')");
		db.exec("insert into r_chatlist(d_type,d_value)values('2','v1')");
		List<chatobj> chats=db.getchatlist();
		assertEquals("你好",chats.get(0).d_value);
		assertEquals("2",chats.get(1).d_type);
		// Clearing deletes the file named by the type 2 row (v1) from the activity's files
		// directory, leaves other files there, and empties the list.
		db.clearchatlist(act);
		assertFalse(voice.exists());
		assertTrue(other.exists());
		assertTrue(db.getchatlist().isEmpty());
	}

	@Test
	public void showmsgToastsLong()
	{
		db.showmsg("查询失败");
		assertEquals("查询失败",ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG,ShadowToast.getLatestToast().getDuration());
	}

	@Test
	public void getdmAsksServerOnceAndKeepsAnswer() throws Exception
	{
		assertEquals("com.landerex",ctx.getPackageName());
		int port;
		// Binds port 0 to get a free port number, then releases it for the server process.
		try(ServerSocket s=new ServerSocket(0)){port=s.getLocalPort();}
		// Runs stubs/wfdmserver.java as a source program on the current JVM; stderr is merged so
		// that readLine sees either the startup line or an error.
		Process server=new ProcessBuilder(System.getProperty("java.home")+"/bin/java","stubs/wfdmserver.java",""+port).redirectErrorStream(true).start();
		System.setProperty("landerex.server","http://localhost:"+port+"/");
		try
		{
			// Waits for the server's first output line, which it prints after starting, so the
			// lookups do not race its startup.
			assertNotNull(new BufferedReader(new InputStreamReader(server.getInputStream())).readLine());
			// Only the digits are used as the code, so "违法代码1625" asks for 1625, and fk, jf and xw
			// are split out of the fk<#>jf<#>xw answer.
			wfdm info=db.getdm("违法代码1625");
			assertEquals("1625",info.dm);
			assertEquals("驾驶机动车违反道路交通信号灯通行的",info.xw);
			assertEquals("200",info.fk);
			assertEquals("6",info.jf);
			// For an unknown code, dm keeps the code and the other fields stay null.
			wfdm unknown=db.getdm("9999");
			assertEquals("9999",unknown.dm);
			assertNull(unknown.xw);
			// Only the first run of digits counts, so "第16条1625" looks up 16, not 1625.
			wfdm shortcode=db.getdm("第16条1625");
			assertEquals("16",shortcode.dm);
			assertNull(shortcode.xw);
			// Only the answered lookup is stored in r_wfdm; codes with empty answers are not kept.
			assertEquals(Arrays.asList("1625"),rows("select dm from r_wfdm"));
		}finally{
			server.destroy();
			server.waitFor();
		}
		// With the server stopped, 1625 still resolves, so the answer now comes from r_wfdm.
		assertEquals("驾驶机动车违反道路交通信号灯通行的",db.getdm("1625").xw);
	}

	@Test
	public void vehicleRecords() throws Exception
	{
		addvehicle("川A12345");
		addvehicle("川A23456");
		wfinfo a=record(new wfinfo(),"2026-01-01 08:00","闯红灯");
		List<wfinfo> first=db.getNewWfs(1,Arrays.asList(a),"landerex.wf");
		assertEquals(1,first.size());
		wfinfo b=record(new wfinfo(),"2026-02-01 09:00","逆行");
		wfinfo a2=record(new wfinfo(),"2026-01-01 08:00","闯红灯已处理");
		List<wfinfo> next=db.getNewWfs(1,Arrays.asList(a2,b),"landerex.wf");
		// a2 has a's time but a new act. It is not returned as new, yet its value replaces a's in
		// storage, as the wfs("1") check below shows.
		assertEquals(Arrays.asList(b),next);
		db.getNewWfs(2,Arrays.asList(record(new wfinfo(),"2026-03-01 10:00","超速")),"other.wf");
		assertEquals(Arrays.asList("违法时间=2026-01-01 08:00<#>违法行为=闯红灯已处理","违法时间=2026-02-01 09:00<#>违法行为=逆行"),db.wfs("1"));
		// The wfs counter adds every record passed in, not only the new ones: 1 + 2 + 1 = 4.
		assertEquals("4",db.getValue("wfs"));
		// The file holds the records of the latest call only, each followed by ^, so every save
		// overwrites it.
		assertEquals(a2.getSaveValue()+"^"+b.getSaveValue()+"^",packetFile("landerex.wf"));
	}

	@Test
	public void driverRecordsKeptApart() throws Exception
	{
		addvehicle("川A12345");
		db.getNewWfs(1,Arrays.asList(record(new wfinfo(),"2026-01-01 08:00","闯红灯")),"v.wf");
		driverwfinfo d=(driverwfinfo)record(new driverwfinfo(),"2026-05-01 12:00","未系安全带");
		// Saving the same driver record twice leaves one row for driver 1 and does not touch that
		// vehicle's records.
		db.savedriverWfs(1,Arrays.asList(d),"landerex.dwf");
		db.savedriverWfs(1,Arrays.asList(d),"landerex.dwf");
		assertEquals(Arrays.asList(d.getSaveValue()),rows("select value from r_dwflist where driverid=1"));
		assertEquals(1,db.wfs("1").size());
		// The counter rises once per record passed: 1 for the vehicle record plus 1 for each of
		// the two driver saves gives 3.
		assertEquals("3",db.getValue("wfs"));
		assertEquals(d.getSaveValue()+"^",packetFile("landerex.dwf"));
	}
}
