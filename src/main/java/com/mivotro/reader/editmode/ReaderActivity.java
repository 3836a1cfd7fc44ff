package com.mivotro.reader.editmode;

import app.document.DocumentUtil;

import app.tree.ContainerNode;
import app.tree.FileNode;
import app.tree.Node;
import app.tree.NodeTree;
import app.tree.RootNode;

import app.block.Block;
import app.block.BlockList;
import app.block.RawBlock;
import app.block.SmallBlock;

import app.field.ByteField;
import app.field.IntField;

import app.error.PasswordProtectedException;

import app.common.FormattedDiskPage;
import app.common.ListItemClickListener;

import app.alloc.AllocationTable;

import app.storage.DocumentFileSystem;

import app.entry.DocumentEntry;
import app.entry.DocumentInputStream;
import app.entry.Entry;

import app.text.CharRun;
import app.text.DataNode;
import app.text.PieceDescriptor;
import app.text.PropertyNode;
import app.text.TextPiece;

import app.buffer.SprmBuffer;

import app.sprm.SprmOperation;

import app.plex.PlexOfCps;

import app.collect.TextCollector;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import app.dallator.AppHelper;
import app.dallator.JsonUtil;
import app.audio.TtsManager;
import app.camera.CallbackDispatcher;
import app.dialog.ChoiceClickListener;
import app.dialogs.FileItemLongClickListener;
import app.dialogs.ReaderClickListener;
import app.dialogs.ReaderLoadTask;

import com.google.android.gms.internal.measurement.j2_2;
import com.mivotro.reader.R;
import com.mivotro.reader.TalkBackService;
import com.mivotro.reader.settings.BaseActivity;
import com.mivotro.reader.settings.VoicerActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ReaderActivity extends BaseActivity implements View.OnClickListener {
	public ListView listView;
	public ArrayAdapter adapter;
	public String filePath, fileName, text = "";
	public static ReaderActivity instance;
	public ArrayList pages;
	public TtsManager speaker;
	public int pageIndex, lineIndex;
	public JSONObject progress, history;
	public boolean playing;

	static {
		Pattern.compile("[的是了，。？：]");
	}

	public ReaderActivity() {
		Environment.getExternalStorageDirectory();
	}

	public final void nextLine() {
		if (lineIndex + 1 >= ((ArrayList) pages.get(pageIndex)).size()) {
			nextPage();
		} else {
			readLine(++lineIndex);
		}
	}

	public final void nextPage() {
		if (pageIndex + 1 >= pages.size()) {
			Toast.makeText(this, R.string.reader_read_end, Toast.LENGTH_SHORT).show();
		} else {
			showPage(++pageIndex);
		}
	}

	public final void togglePlayback() {
		if (playing) {
			try {
				progress.put("line", lineIndex);
				progress.put("page", pageIndex);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			AppHelper.putStringPref(ReaderActivity.this, "read_history", history.toString());
			playing = false;
			speaker.stopSpeaking();
			speaker.shutdown();
			((Button) findViewById(R.id.pauseOrContinue)).setText("朗读");
		} else {
			if (TalkBackService.instance != null) {
				((Button) findViewById(R.id.pauseOrContinue)).setText("暂停");
				speaker = new TtsManager(TalkBackService.instance);
				speaker.callback = speaker.typeCallbacks[3] = new CallbackDispatcher(0xa, this);
				playing = true;
				readLine(lineIndex);
			} else {
				playing = false;
				Toast.makeText(this, R.string.text_service_not_running, Toast.LENGTH_SHORT).show();
			}
		}
	}

	public final void handleIntent(Intent data) {
		filePath = URLDecoder.decode(data.getDataString());
		if(filePath == null)filePath = data.getDataString();
		fileName = DocumentUtil.fromUri(ReaderActivity.this, data.getData()).getName();
		setTitle(fileName);
		ReaderLoadTask loadTask = new ReaderLoadTask(ReaderActivity.this, 0);
		loadTask.execute(data.getData());
	}
	
	public final void showHistoryDialog() {
		Iterator<String> ikey = history.keys();
		ArrayList names = new ArrayList();
		ArrayList paths = new ArrayList();
		ArrayList pathKeys = new ArrayList();
		while (ikey.hasNext()) {
			String key = ikey.next();
			try {
				if(history.getJSONObject(key).has("path")){
					names.add(history.getJSONObject(key).getString("name"));
					paths.add(history.getJSONObject(key).getString("path"));
					pathKeys.add(key);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		AlertDialog dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.menu_read_history)
			.setAdapter(
				new ArrayAdapter(this, android.R.layout.simple_list_item_1, names),
				new ChoiceClickListener(this, 2, paths))
			.setPositiveButton(R.string.menu_open_document, new ReaderClickListener(this, 1))
			.setNegativeButton(R.string.internal_loading_dialog_cancel, null)
			.create();
		dialog.show();
		dialog.getListView().setOnItemLongClickListener(
			new FileItemLongClickListener(this, paths, pathKeys, dialog));
	}
	
	public static String readStreamText(InputStream input) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream(4096);
		byte[] buf = new byte[1048576];
		int readlen = 0;
		while (-1 != (readlen = input.read(buf))) {
			baos.write(buf, 0, readlen);
		}
		byte[] tmpdata = baos.toByteArray();
		String result1 = new String(tmpdata, 0, Math.min(1000, tmpdata.length), Charset.forName("gbk"));
		String result2 = new String(tmpdata, 0, Math.min(1000, tmpdata.length));
		// characters that are frequent in Chinese text decide between GBK and the default charset
		String content = null, key1 = "是的，了。";
		int likely1 = 0, likely2 = 0;
		for (int i = 0; i < Math.min(result1.length(), result2.length()); i++) {
			if (key1.contains(String.valueOf(result1.charAt(i)))) {
				likely1++;
			}
			if (key1.contains(String.valueOf(result2.charAt(i)))) {
				likely2++;
			}
			if (likely1 > likely2 + 5) {
				content = new String(tmpdata, Charset.forName("GBK"));
				break;
			}
			if (likely2 > likely1 + 5) {
				content = new String(tmpdata);
				break;
			}
		}
		if (content == null) {
			content = new String(tmpdata);
		}
		baos.close();
		return content;
	}

	public static String extractDocxText(ReaderActivity activity, FileInputStream is) throws IOException {
		ZipInputStream zis = new ZipInputStream(is);
		String xml;
		while (true) {
			ZipEntry entry = zis.getNextEntry();
			if (entry == null) {
				xml = null;
				break;
			}
			if (entry.getName().equals("word/document.xml")) {
				xml = readStreamText(zis);
				break;
			}
		}
		if (xml == null) {
			throw new IOException("No word/document.xml in the file");
		}
		StringBuilder sb = new StringBuilder();
		Matcher paragraphs = Pattern.compile("<w:p>([\\s\\S]*?)</w:p>|<w:p [^<>]*>([\\s\\S]*?)</w:p>").matcher(xml);
		Pattern textPattern = Pattern.compile("<w:t>([\\s\\S]*?)</w:t>|<w:t [^<>]*>([\\s\\S]*?)</w:t>");
		while (paragraphs.find()) {
			Matcher texts = textPattern.matcher(paragraphs.group());
			while (texts.find()) {
				sb.append(texts.group().replaceAll("<[^<>]*>", ""));
			}
			sb.append("\n");
		}
		return sb.toString();
	}
	
	private static void checkRange(int offset, int length, int total) throws IOException {
		if (offset < 0 || length < 0 || offset > total - length) {
			throw new IOException("Offset " + offset + " and length " + length
				+ " exceed the available " + total + " bytes");
		}
	}

	private static int checkStreamLength(int length, int blockCount) throws IOException {
		if (length < 0 || length > (long) blockCount * 512) {
			throw new IOException("Illegal stream length " + length);
		}
		return length;
	}

	public static String extractDocText(ReaderActivity activity, FileInputStream is)
			throws PasswordProtectedException, IOException{
		ArrayList<String> out=new ArrayList<String>();
		DocumentFileSystem poifs = new DocumentFileSystem();
		NodeTree tree = new NodeTree(0);
		tree.nodes = new ArrayList();
		Node root = new RootNode("Root Entry");
		ByteField rootColor = root.colorField;
		rootColor.value = 1;
		root.buffer[rootColor.offset] = 1;
		ByteField rootType = root.typeField;
		rootType.value = 5;
		root.buffer[rootType.offset] = 5;
		long size1 = -2;
		IntField rootStart = root.startBlockField;
		rootStart.value = -2;
		long l = size1;
		int iend = rootStart.offset + 4;
		for (int i = rootStart.offset; i < iend; i++) {
			root.buffer[i] = (byte)(l & 255L);
			l >>= 8;
		}
		tree.nodes.add(root);
		poifs.propertyTable = tree;
		poifs.documents = new ArrayList();
		poifs.rootEntry = null;
		byte[] ds = new byte[512];
		int read = 0;
		while (true) {
			int j = is.read(ds, read, ds.length - read);
			if (j < 0) {
				read = read == 0 ? -1 : read;
				break;
			}
			if ((read += j) == ds.length) {
				break;
			}
		}
		if (read != ds.length) {
			throw new IOException(
				"Unable to read entire header; " + read +
					" byte" + (read == 1 ? "" : "s") +
					" read; expected " + ds.length + " bytes");
		}
		// the first 8 bytes hold the file signature
		long signature = j2_2.g(ds, 0, 8);
		long _signature = 0xE11AB1A1E011CFD0L;
		if (signature != _signature) {
			throw new IOException(
				"Invalid header signature; read " + signature +
					", expected " + _signature);
		}
		
		IntField mbat=new IntField(44, ds);
		IntField startBlock=new IntField(48, ds);
		IntField mbatStart=new IntField(60, ds);
		IntField xbatStart=new IntField(68, ds);
		IntField xbatCount=new IntField(72, ds);
		
		BlockList rb = new BlockList();
		ArrayList blocks = new ArrayList();
		while (true) {
			RawBlock block = new RawBlock();
			byte[] _ds = block.data = new byte[512];
			int read1 = 0;
			while (true) {
				int j = is.read(_ds, read1, _ds.length - read1);
				if (j < 0) {
					read1 = read1 == 0 ? -1 : read1;
					break;
				}
				if ((read1 += j) == _ds.length) {
					break;
				}
			}
			if (read1 == -1) {
				block.eof = true;
			} else {
				if (read1 != 512) {
					throw new IOException(
						"Unable to read entire block; " + read1 +
							" byte" + (read1 == 1 ? "" : "s") +
							" read; expected " + 512 + " bytes");
				}
				block.eof = false;
			}
			if (block.eof) {
				rb.blocks = (RawBlock[]) blocks.toArray(new RawBlock[0]);
				
				int fCount = mbat.value;
				int[] blockList1 = new int[109];
				int i1 = 76;
				for (int i = 0; i < blockList1.length; i++) {
					blockList1[i]=(int) j2_2.g(ds,i1,4);
					i1+=4;
				}//bat索引
				int xbc = xbatCount.value;
				int dxi = xbatStart.value;
				AllocationTable dt = new AllocationTable(2);
				int batc = fCount;
				if (batc <= 0) {
					throw new IOException("Illegal block count; minimum count is 1, got " + batc + " instead");
				}
				if (batc > blocks.size()) {
					throw new IOException("Illegal block count; the file holds " + blocks.size() + " blocks, got " + batc + " instead");
				}
				RawBlock[] bats = new RawBlock[batc];
				int i = Math.min(batc, 109);
				for (int _i = 0; _i < i; _i++) {
					bats[_i] = (RawBlock) rb.remove(blockList1[_i]);
				}
				if (i < batc) {
					if (dxi < 0) {
						throw new IOException("BAT count exceeds limit, yet XBAT index indicates no valid entries");
					}
					for (int z = 0; z < xbc; z++) {
						int maxi = Math.min(batc - i, 127);
						byte[] data = rb.remove(dxi).getData();
						int offset = 0;
						for (int n = 0; n < maxi; n++) {
							bats[i] = (RawBlock) rb.remove((int)j2_2.g(data, offset, 4));
							offset += 4;
							i += 1;
						}
						// the last four bytes of an XBAT block point to the next one
						dxi = (int)j2_2.g(data, 508, 4);
						if (dxi == -2) {
							break;
						}
					}
				}
				int k = batc;
				if (i != k) {
					throw new IOException("Could not find all blocks");
				}
				
				dt.linkBlocks(bats, rb);
				
				//目录
				int ossj = startBlock.value;
				NodeTree entries = new NodeTree(0);
				Block[] blocksa = rb.fetchBlocks(ossj);
				ArrayList _entries = new ArrayList();
				for (int i4 = 0; i4 < blocksa.length; i4++) {
					byte[] data = blocksa[i4].getData();
					int o = data.length / 128;
					int ib = 0;
					for (int n = 0; n < o; n++) {
						byte entryType = data[ib + 66];
						switch (entryType) {
							case 1:
								int index = _entries.size();
								_entries.add(new ContainerNode(data, index, ib));
								break;
							case 2:
								int _index = _entries.size();
								FileNode file = new FileNode(data, _index, ib);
								file.data = null;
								_entries.add(file);
								break;
							case 5:
								int __index = _entries.size();
								_entries.add(new RootNode(data, __index, ib));
								break;
							case 0:
							default:
								_entries.add(null);
								break;
						}
						ib += 128;
					}
				}
				entries.nodes = _entries;
				entries.visitNodes((ContainerNode) _entries.get(0));
				Node r = (RootNode) entries.nodes.get(0);
				int ossy = mbatStart.value;
				Node root1 = r;
				ArrayList _items = new ArrayList();
				Block[] blocksa1 = rb.fetchBlocks(root1.startBlockField.value);
				for (int i4 = 0; i4 < blocksa1.length; i4++) {
					byte[] data = blocksa1[i4].getData();
					for (int n = 0; n < 8; n++) {
						SmallBlock item = new SmallBlock();
						System.arraycopy(data, n * 64, (item.data = new byte[64]), 0, 64);
						_items.add(item);
					}
				}
				BlockList _rb_2 = new BlockList();
				_rb_2.blocks = (SmallBlock[]) _items.toArray(new SmallBlock[0]);
				AllocationTable fat = new AllocationTable(2);
				Block[] blocksa_1 = rb.fetchBlocks(ossy);
				fat.linkBlocks(blocksa_1, _rb_2);
				
				poifs.processProperties(_rb_2, rb, ((RootNode) entries.nodes.get(0)).children.iterator(), null);
				//读取文件
				Entry _wordDocDirEntry = (DocumentEntry) poifs.getRoot().getEntry("WordDocument");

				DocumentInputStream _nameInputStream = poifs.createDocumentInputStream("WordDocument");
				byte[] ds1 = new byte[checkStreamLength(_wordDocDirEntry.property.streamSizeField.value, blocks.size())];
				_nameInputStream.read(ds1, 0, ds1.length);
				_nameInputStream.closed = true;
				if ((j2_2.h(10, ds1) & 0x0100) != 0) {
					throw new PasswordProtectedException("This document is password protected");
				}
				switch (j2_2.h(2, ds1)) {
					case 101:
					case 102:
					case 103:
					case 104: {
						int fcMin=(int)j2_2.g(ds1,24,4);
						int fcMax=(int)j2_2.g(ds1,28,4);
						int iarrayOff = (int) j2_2.g(ds1,184,4);
						int iarrayLen= (int)j2_2.g(ds1,188,4);
	
						ArrayList v=new ArrayList();
						PlexOfCps iarray = new PlexOfCps(iarrayOff,ds1,iarrayLen,2);
						for (i=0;i < iarray.count;i++) {
							int offset=j2_2.h(0,(byte[]) ((DataNode)iarray.nodes.get(i)).data) * 512;
							FormattedDiskPage prm = new FormattedDiskPage(ds1,offset ,fcMin);
							for (int i2=0 ;i2 < prm.count;i2++) {
								v.add((CharRun)((ArrayList) prm.runs).get(i2));
							}
						}
						// unpacking result buffer
						StringBuffer buf1 = new StringBuffer();
						boolean CharIsHidden = false;
						boolean CharIsField = false;
						Iterator iter2 = v.iterator();
						while (iter2.hasNext()) {
							PropertyNode p = (CharRun) iter2.next();
							int realCp = fcMin + p.start;
							int realCp2 = fcMin + p.end;
							byte[] prl=((SprmBuffer) p.data).bytes;
							int off2 = 0;
							// walk the one-byte sprms of the run, remembering whether it is hidden
							CharIsHidden = false;
							while (off2 < prl.length) {
								int sprm = (int) j2_2.g(prl, off2, 1);
								switch (sprm) {
									case 65:
										CharIsHidden = prl[off2 + 1] != 0;
										off2 += 2;
										break;
									case 66:
									case 67:
									case 71:
									case 75:
									case 85:
									case 86:
									case 87:
									case 88:
									case 89:
									case 90:
									case 91:
									case 92:
									case 94:
									case 98:
									case 99:
									case 100:
									case 101:
									case 102:
									case 104:
									case 117:
									case 118:
										off2 += 2;
										break;
									case 68:
									case 74:
									case 81:
									case 82:
									case 103:
									case 105:
									case 106:
									case 108:
										// variable length operand
										off2 += 2 + (prl[off2 + 1] & 0xFF);
										break;
									case 69:
									case 72:
									case 80:
									case 93:
									case 96:
									case 97:
									case 107:
									case 109:
									case 110:
										off2 += 3;
										break;
									case 70:
										off2 += 5;
										break;
									case 73:
									case 95:
										off2 += 4;
										break;
									default:
										off2 += 1;
										break;
								}
							}

							if(CharIsHidden){
								continue;
							}
							int realEnd = Math.min(realCp2, fcMax) - realCp;
							checkRange(realCp, realEnd, ds1.length);
							String realBuf = new String(ds1,realCp,realEnd,"Cp1252");
							char[] charArray = realBuf.toCharArray();
							for (i = 0; i < charArray.length; i++) {
								char c = charArray[i];
								switch (c) {
									case (char) 13 -> buf1.append("\r\n");
									case (char) 19 -> CharIsField = true;
									case (char) 20 -> CharIsField = false;
									default -> {
										if (!CharIsField) {
											buf1.append(c);
										}
									}
								}
							}
							if (realCp2 >= fcMax) {
								break;
							}
						}
						String string_1 = buf1.toString();
						return string_1;
					}
					default: {
						boolean useTable1 = (j2_2.h(10, ds1) & 0x200) != 0;
						int clxOffset = (int) j2_2.g(ds1, 418, 4);
						String tableName = useTable1 ? "1Table" : "0Table";

						byte[] tableData = new byte[checkStreamLength(((DocumentEntry) poifs.getRoot().getEntry(tableName)).property.streamSizeField.value, blocks.size())];
						DocumentInputStream nis = poifs.createDocumentInputStream(tableName);
						nis.read(tableData, 0, tableData.length);
						nis.closed = true;
			
						int iarrayOff1 = (int) j2_2.g(ds1,250,4);
						int iarrayLen1 = (int) j2_2.g(ds1,254,4);
						int textStart1 = (int) j2_2.g(ds1, 24, 4);

						ArrayList v1 = new ArrayList();
						PlexOfCps iarray1 = new PlexOfCps(iarrayOff1, tableData, iarrayLen1, 4);
						for (i = 0; i < iarray1.count; i++) {
							int offset = (int) j2_2.g((byte[]) ((DataNode) iarray1.nodes.get(i)).data, 0, 4) * 512;
							FormattedDiskPage prm = new FormattedDiskPage(ds1, offset, textStart1);
							for (int i2 = 0; i2 < prm.count; i2++) {
								v1.add((CharRun) ((ArrayList) prm.runs).get(i2));
							}
						}
						// skip the property entries that precede the piece table
						byte _v;
						while (true) {
							checkRange(clxOffset, 1, tableData.length);
							_v = tableData[clxOffset];
							if (_v != 1) {
								break;
							}
							clxOffset++;
							clxOffset += j2_2.h(clxOffset, tableData) + 2;
						}
						if (_v != 2) {
							throw new IOException("The text piece table is corrupted");
						}
						int pieceTableLen = (int) j2_2.g(tableData, clxOffset + 1, 4);
						clxOffset += 5;
						ArrayList v3 = new ArrayList();
						PlexOfCps iarray3 = new PlexOfCps(clxOffset, tableData, pieceTableLen, 8);
						PieceDescriptor[] pcdQ = new PieceDescriptor[iarray3.count];
						PropertyNode pc;
						for (i = 0; i < pcdQ.length; i++) {
							byte[] data = (byte[]) ((DataNode) iarray3.nodes.get(i)).data;
							PieceDescriptor pcd = new PieceDescriptor();
							pcd.descriptor = j2_2.h(0, data);
							int pos = (int) j2_2.g(data, 2, 4);
							pcd.filePosition = pos;
							pcd.propertyModifier = j2_2.h(6, data);
							if ((pos & 0x40000000) == 0) {
								pcd.unicode = true;
							} else {
								pcd.unicode = false;
								pcd.filePosition = (pos & 0xBFFFFFFF) / 2;
							}
							pcdQ[i] = pcd;
						}
						int cpMin = pcdQ[0].filePosition;
						int doff = 0;
						for (i = 0; i < pcdQ.length; i++) {
							int off = pcdQ[i].filePosition;
							pc = (DataNode) iarray3.nodes.get(i);
							int off2 = pc.start;
							int end = pc.end;
							boolean compressed = pcdQ[i].unicode;
							int count = end - off2;
							end = off2 + (count * (compressed ? 2 : 1));
							checkRange(off, end - off2, ds1.length);
							byte[] buf = new byte[end - off2];
							System.arraycopy(ds1, off, buf, 0, buf.length);
							off2 += doff;
							end += doff;
							PieceDescriptor pcdx = pcdQ[i];
							String enc1;
							enc1 = pcdx.unicode ? "UTF-16LE" : "Cp1252";
							String text = new String(buf, enc1);
							StringBuffer buf_1 = new StringBuffer(text);
							TextPiece entry = new TextPiece(off2, end, buf_1);
							entry.unicode = pcdx.unicode;
							entry.pieceDescriptor = pcdx;
							v3.add(entry);
							if (compressed) {
								doff += count;
							}
						}
						Iterator iter = v1.iterator();
						Iterator iterator_1 = v3.iterator();
						TextPiece e = (TextPiece) iterator_1.next();

						int fcMin1 = e.start;
						int fcMax = e.end;
						TextCollector bf=new TextCollector();
						bf.buffer = new StringBuffer();
						bf.ended = false;
						while (iter.hasNext()) {
							PropertyNode p1 = (CharRun) iter.next();
							byte[] prl=((SprmBuffer) p1.data).bytes;
							int off2 = 0;
							boolean bls = false;
							SprmOperation prle;
							int val;
							while (off2 < prl.length) {
								prle = new SprmOperation();
								val = j2_2.h(off2, prl);
								int opStart = off2 + 2;
								int sprm = (val & 0x01ff) >> SprmOperation.OP_BITFIELD.shiftCount;
								int gr = (val & 0xe000) >> SprmOperation.TYPE_BITFIELD.shiftCount;
								switch (gr) {
									case 0, 1 -> {
										prle.operand = (int)j2_2.g(prl,opStart, 1);
										prle.size = 3;
									}
									case 2, 4, 5 -> {
										prle.operand = j2_2.h(opStart,prl);
										prle.size = 4;
									}
									case 3 -> {
										prle.operand = (int)j2_2.g(prl,opStart, 4);
										prle.size = 6;
									}
									case 6 -> {
										int len = prl[opStart] & 0xFF;
										byte[] tmp = new byte[len];
										System.arraycopy(prl, opStart + 1, tmp, 0, tmp.length);
										prle.size = 3 + len;
									}
									case 7 -> {
										byte[] tmp = {prl[opStart], prl[opStart+1], prl[opStart+2], 0};
										prle.operand = (int)j2_2.g(tmp,0, 4);
										prle.size = 5;
									}
									default -> {
									}
								}
								off2 += prle.size;
								// a run whose sprm 0 carries a non-zero operand is skipped
								if (sprm == 0 && prle.operand != 0) {
									bls = true;
									break;
								}
							}

							if (bls) {
								continue;
							}
							int sfcMin = p1.start;
							int sfcMax = p1.end;

							while (sfcMin >= fcMax && iterator_1.hasNext()) {
								e = (TextPiece) iterator_1.next();
								fcMin1 = e.start;
								fcMax = e.end;
							}

							if (sfcMax < fcMax) {
								bf.append(e.substring(sfcMin - fcMin1, sfcMax - fcMin1));
							} else if (sfcMax > fcMax) {

								while (sfcMax > fcMax) {
									bf.append(e.substring(sfcMin - fcMin1, fcMax - fcMin1));
									if (!iterator_1.hasNext()) {
										return ((StringBuffer) bf.buffer).toString();
									}
									e = (TextPiece) iterator_1.next();
									sfcMin = e.start;
									fcMax = e.end;
									fcMin1 = sfcMin;
								}
								bf.append(e.substring(0, sfcMax - fcMin1));

							} else {
								String s = e.substring(sfcMin - fcMin1, sfcMax - fcMin1);
								if (iterator_1.hasNext()) {
									e = (TextPiece) iterator_1.next();
									fcMin1 = e.start;
									fcMax = e.end;
								}
								bf.append(s);
							}
						}
						return ((StringBuffer) bf.buffer).toString();
					}
				}
			}
			blocks.add(block);
		}
	}
	
	public final void readLine(int i) {
		listView.setSelection(i);
		lineIndex = i;
		if (!playing || speaker == null) {
			return;
		}
		try {
			String s = (String) ((ArrayList) pages.get(pageIndex)).get(lineIndex);
			if (TextUtils.isEmpty(s)) {
				nextLine();
			} else {
				speaker.speakForType(3, s);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void showPage(int pageIndex) {
		listView.setSelection(0);
		this.pageIndex = pageIndex;
		adapter.clear();
		adapter.addAll((ArrayList) pages.get(pageIndex));
		readLine(0);
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1111 && resultCode == Activity.RESULT_OK && data != null) {
			handleIntent(data);
		}
	}

	@Override
	public void onClick(View view) {
		if (pages == null) {
			return;
		}
		switch (view.getId()) {
			case R.id.pauseOrContinue: {
				togglePlayback();
				break;
			}
			case R.id.toChapter: {
				String[] titles = new String[pages.size()];
				for (int i = 0; i < pages.size(); i++) {
					titles[i] = (String) ((ArrayList) pages.get(i)).get(0);
				}
				AlertDialog dialog = new AlertDialog.Builder(ReaderActivity.this)
					.setItems(titles, new ReaderClickListener(this, 0))
					.create();
				dialog.show();
				break;
			}
			case R.id.previous: {
				int i = pageIndex - 1;
				if (i < 0) {
					Toast.makeText(ReaderActivity.this, R.string.reader_read_start, Toast.LENGTH_SHORT).show();
				} else {
					pageIndex = i;
					showPage(i);
				}
				break;
			}
			case R.id.next: {
				nextPage();
			}
		}
	}

	@Override
	public final void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setTitle(R.string.title_read);
		instance = this;
		setContentView(R.layout.reader_main);
		findViewById(R.id.pauseOrContinue).setOnClickListener(this);
		findViewById(R.id.toChapter).setOnClickListener(this);
		findViewById(R.id.previous).setOnClickListener(this);
		findViewById(R.id.next).setOnClickListener(this);
		listView = (ListView) findViewById(R.id.listview);
		adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, new ArrayList());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ListItemClickListener(3, this));
		Intent data = getIntent();
		long am = System.currentTimeMillis();
		JSONObject jo = JsonUtil.extractJsonObject(AppHelper.getStringPref(this, "read_history", "{}"));
		if (jo == null) {
			history = new JSONObject();
		} else {
			history = jo;
		}
		if (data == null || data.getData() == null) {
			showHistoryDialog();
		} else {
			handleIntent(data);
		}
		setViewText(R.id.pauseOrContinue, getString(R.string.reader_read));
		setViewText(R.id.toChapter, getString(R.string.reader_jump));
		setViewText(R.id.previous, getString(R.string.reader_last_page));
		setViewText(R.id.next, getString(R.string.reader_next_page));
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		MenuItem item = menu.add(0, 0, 0, R.string.menu_open_document);
		item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
		item = menu.add(0, 1, 0, R.string.menu_virtual_reader);
		item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
		item = menu.add(0, 2, 0, R.string.menu_read_history);
		item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(0, 3, 0, R.string.menu_reader_preference);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public final void onDestroy() {
		try {
			progress.put("line", lineIndex);
			progress.put("page", pageIndex);
			AppHelper.putStringPref(ReaderActivity.this, "read_history", history.toString());
			if (getIntent() != null) {
				getIntent().getData();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reading aloud ends with the screen, as the pause button ends it.
		if (playing) {
			playing = false;
			speaker.stopSpeaking();
			speaker.shutdown();
		}
		super.onDestroy();
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem menuItem) {
		switch (menuItem.getItemId()) {
			case 0: {
				Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("*/*");
				startActivityForResult(intent, 1111);
				break;
			}
			case 1: {
				if (TextUtils.isEmpty(text)) {
					text = "";
				}
				if (text.length() > 3000000) {
					Toast.makeText(ReaderActivity.this, R.string.toast_text_so_long, Toast.LENGTH_SHORT).show();
					return true;
				} else {
					VirtualScreenActivity.pendingText = text;
					startActivity(new Intent(this, VirtualScreenActivity.class));
				}
				break;
			}
			case 2: {
				showHistoryDialog();
				break;
			}
			case 3: {
				startActivity(new Intent(this, VoicerActivity.class).setAction("3").setData(Uri.parse("阅读器语音设置")));
				break;
			}
		}
		return super.onOptionsItemSelected(menuItem);
	}

	public static void openFile(ReaderActivity activity, String filePath) {
		activity.filePath = filePath;
		activity.fileName = new File(activity.filePath).getName().replaceAll("\\.[a-zA-Z1-90]+$", "");
		new File(activity.filePath).getParentFile();
		ReaderLoadTask loadTask = new ReaderLoadTask(activity, 1);
		loadTask.execute(activity.filePath);
	}
}
