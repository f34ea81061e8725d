// Stand-in for the clinic's backend that the doctor app talks to (Node 20, no packages).
// HTTP on port 80 and HTTPS on 443 (certificate from run/, made by with-server.sh), any host name.
// POST form fields to dapi.php / api.php; the action is `a` (body or query), the module `m` (query or body);
// actions are routed on (m, a). Replies {"status":"1","info":"...","data":...}; "-99" when the token is missing
// or unknown; "0" with a readable info for a refused request.
// State lives in memory, loaded from data.json ("$D+n" dates relative to today, "$P" = picture folder URL);
// POST /__reset restores it. Pictures are served from pics/ (and uploads from memory), the update file from download/.
'use strict';
const http = require('http'), https = require('https'), fs = require('fs'), path = require('path'), crypto = require('crypto');

const DIR = __dirname, RUN = process.env.STUB_RUN || path.join(DIR, 'run'), IP = process.env.STUB_IP || '127.0.0.1', HOST = 'http://app.example', PICS = HOST + '/pics';
let S;                 // the state
const sessions = {};   // token -> doctor id; kept over /__reset while the doctor is in the seed
let uploads = {};      // picture name -> Buffer

// ---------- helpers ----------
const pad = n => (n < 10 ? '0' : '') + n;
const fmtDate = d => d.getFullYear() + '-' + pad(d.getMonth() + 1) + '-' + pad(d.getDate());
const fmtTime = d => fmtDate(d) + ' ' + pad(d.getHours()) + ':' + pad(d.getMinutes());
const now = () => fmtTime(new Date());
const today = () => fmtDate(new Date());
// "2015-3-5", "2015-03-05 9:00" -> "2015-03-05"
function normDate(s) { const m = /^(\d{4})-(\d{1,2})(?:-(\d{1,2}))?/.exec(s || ''); return m ? m[1] + '-' + pad(+m[2]) + (m[3] ? '-' + pad(+m[3]) : '') : ''; }
function normHm(s) { const m = /(\d{1,2}):(\d{2})/.exec(s || ''); return m ? pad(+m[1]) + ':' + m[2] : ''; }
const minutesOf = hm => { const m = /(\d{1,2}):(\d{2})/.exec(hm || ''); return m ? +m[1] * 60 + +m[2] : NaN; };
const hmOf = t => pad(Math.floor(t / 60)) + ':' + pad(t % 60);
const str = v => (v == null ? '' : String(v));
const val = v => (v == null || v === 'null' ? '' : String(v).trim());   // the app may send null values
const money = v => (+v || 0).toFixed(2);
const same = (a, b) => String(a) === String(b);
const WEEK = ['日', '一', '二', '三', '四', '五', '六'];

class Refusal { constructor(status, info) { this.status = status; this.info = info; } }
const no = info => new Refusal('0', info);
function need(x, what) { if (!x) throw no(what + '不存在'); return x; }
function newId() { return ++S.seq; }

function load() {
  const base = new Date(); base.setHours(0, 0, 0, 0);
  S = JSON.parse(fs.readFileSync(path.join(DIR, 'data.json'), 'utf8'), (k, v) => typeof v !== 'string' ? v :
    v.replace(/\$P/g, PICS).replace(/\$D([+-]\d+)?/g, (_, o) => { const d = new Date(base); d.setDate(d.getDate() + (+o || 0)); return fmtDate(d); }));
  let max = 0;
  for (const k in S) if (Array.isArray(S[k])) for (const r of S[k]) if (r && +r.id > max) max = +r.id;
  S.seq = Math.max(max, 10000);
  S.codes = {};
  uploads = {};
  for (const t in sessions) if (!S.doctors.some(d => d.id === sessions[t])) delete sessions[t];
}

function paged(rows, p, size) {
  size = size || 10;
  const page = Math.max(1, parseInt(p.page, 10) || 1);
  return { page_count: Math.max(1, Math.ceil(rows.length / size)), pagesize: size, page: page, total: rows.length,
    list: rows.slice((page - 1) * size, page * size) };
}
const byDesc = k => (a, b) => (a[k] < b[k] ? 1 : a[k] > b[k] ? -1 : 0);
const byAsc = k => (a, b) => (a[k] < b[k] ? -1 : a[k] > b[k] ? 1 : 0);
function remove(table, pred) { const n = S[table].length; S[table] = S[table].filter(x => !pred(x)); return S[table].length !== n; }
// deleting one of the doctor's rows by p.id (of a kind, for mlogs)
const drop = (table, what, kind) => p => {
  const d = me(p);
  if (!remove(table, x => x.did === d.id && same(x.id, val(p.id)) && (!kind || x.kind === kind))) throw no(what + '不存在');
  return null;
};
// one of the doctor's rows by id; key names the doctor's column (did, or to_did for requests sent to them)
const mine = (table, d, id, what, key) => need(S[table].find(x => x[key || 'did'] === d.id && same(x.id, id)), what);
// a pending request (status 0) is agreed (1) or refused (-1); true when agreed
function decide(r, yes, done) {
  if (r.status !== 0) throw no(done || '该请求已处理');
  r.status = yes ? 1 : -1;
  return yes;
}
function addPatient(did, mid) { if (!relation(did, mid)) S.relations.push({ did: did, mid: mid, memo_name: '', memo_info: '', group_code: '' }); }

const doctor = id => S.doctors.find(d => same(d.id, id));
const member = id => S.members.find(m => same(m.id, id));
const mlog = (id, did, kind) => S.mlogs.find(r => same(r.id, id) && r.did === did && (!kind || r.kind === kind));
const relation = (did, mid) => S.relations.find(r => r.did === did && same(r.mid, mid));
const areaName = id => { const a = S.areas.find(x => same(x.id, id)); return a ? a.areaname : ''; };
function underArea(areaId, pid) { for (let a = S.areas.find(x => same(x.id, areaId)); a; a = S.areas.find(x => same(x.id, a.parent_id))) if (same(a.id, pid)) return true; return false; }
const isFriend = (a, b) => S.friends.some(f => (f[0] === a && same(f[1], b)) || (f[1] === a && same(f[0], b)));

function me(p) {
  const id = sessions[val(p.token)];
  const d = id != null && doctor(id);
  if (!d) throw new Refusal('-99', '请先登录');
  return d;
}

function counts(did, mid) {
  const rows = S.mlogs.filter(r => r.did === did && same(r.mid, mid));
  const n = k => String(rows.filter(r => r.kind === k).length);
  return { preorder_num: n('ORDER'), addnum_num: n('ADDNUM'), msg_num: n('MSG') };
}

// status names: DL lists (0 to confirm, 1 confirmed, 2 done); the Doctormsg screens treat "已完成" as "accepted,
// the visit can be finished" (NewPatientOrderFragment), so their order names differ.
const NAMES = {
  ORDER: { '-1': '已拒绝', 0: '待确认', 1: '已确认', 2: '已完成' },
  ORDER_DM: { '-1': '已拒绝', 0: '待处理', 1: '已完成', 2: '已结束' },
  ADDNUM: { '-1': '已拒绝', 0: '待处理', 1: '已同意', 2: '已完成' },
  MSG: { '-1': '已拒绝', 0: '待回复', 1: '已回复' }
};
const WHAT = { ORDER: '预约', ADDNUM: '加号请求', MSG: '咨询' };
const statusName = (r, dm) => NAMES[r.kind === 'ORDER' && dm ? 'ORDER_DM' : r.kind][r.status] || '';
const items = ids => (ids || []).map(id => S.inspections.find(i => same(i.id, id))).filter(Boolean).map(i => ({ id: str(i.id), name: i.name, sex: i.sex }));

function mlogView(r, dm) {
  const m = member(r.mid) || {};
  return Object.assign({
    id: str(r.id), mlog_id: str(r.id), oid: str(r.oid), mid: str(r.mid), member_id: str(r.mid), type: r.kind,
    m_name: str(m.truename), sex: str(m.sex), age: str(m.age), m_pic: str(m.pic), mobile: str(m.mobile), sick: str(m.sick),
    status: str(r.status), status_name: statusName(r, dm), start_time: str(r.start_time), end_time: str(r.end_time),
    addtime: str(r.addtime), price: str(r.price), memo: str(r.content), content: str(r.content), recontent: str(r.recontent),
    reason: str(r.reason), pics: r.pics || [], item_name: items(r.test),
    has_cmt: S.cmts.some(c => same(c.mlog_id, r.id)) ? '1' : '0'
  }, counts(r.did, r.mid));
}
// the Doctormsg detail (Gson `Data`): addtime "yyyy-MM-dd HH:mm", for a request the time asked for
function dmDetail(r) { const v = mlogView(r, true); if (r.kind !== 'MSG' && r.start_time) v.addtime = r.start_time; return v; }

function patientView(did, m) {
  const rel = relation(did, m.id) || {};
  const g = S.groups.find(x => same(x.group_code, rel.group_code));
  const last = S.mlogs.filter(r => r.did === did && r.kind === 'ORDER' && r.status !== -1 && same(r.mid, m.id)).sort(byDesc('start_time'))[0];
  return { id: str(m.id), mid: str(m.id), truename: str(m.truename), sex: str(m.sex), age: str(m.age), pic: str(m.pic),
    mobile: str(m.mobile), sick: str(m.sick), birthday: str(m.birthday), memo_name: str(rel.memo_name), memo_info: str(rel.memo_info),
    group_code: str(rel.group_code), group_name: g ? g.group_name : '', mlog_id: last ? str(last.id) : '0',
    preorder_num: counts(did, m.id).preorder_num };
}

const POPS = ['pop_sys', 'pop_preorder', 'pop_msg', 'pop_addnum'];
const USER_FIELDS = ['mobile', 'truename', 'sex', 'birthday', 'idcard', 'licence_code', 'pic', 'area_ids', 'area_names', 'company',
  'department', 'job_pos', 'work_tel', 'street', 'desc', 'goodat', 'invite_code', 'invite_from', 'num_price', 'phone_price'].concat(POPS);
const pendingReqs = did => String(S.patient_reqs.filter(r => r.did === did && r.status === 0).length);
function userinfo(d) {
  const o = { id: str(d.id) };
  for (const k of USER_FIELDS) o[k] = str(d[k]);
  o.account = money(d.account); o.total_accunt = money(d.total_accunt);
  o.req_num = pendingReqs(d.id);
  o.new_msg_num = String(S.notices.filter(n => n.did === d.id && !n.is_read).length);
  return o;
}

function smsCode(purpose, mobile) {
  const code = String(crypto.randomInt(100000, 1000000));
  S.codes[purpose + ':' + mobile] = code;
  fs.appendFileSync(path.join(RUN, 'outbox.txt'), mobile + ' ' + code + '\n');
}
function checkCode(purpose, mobile, code) {
  const k = purpose + ':' + mobile;
  if (!S.codes[k] || S.codes[k] !== val(code)) throw no('验证码错误');
  delete S.codes[k];
}
function newToken(d) { const t = crypto.randomBytes(16).toString('hex'); sessions[t] = d.id; return t; }
function storePicture(file) {   // DataListener.upload sends a PNG
  const name = 'up' + newId() + '.png';
  uploads[name] = file.data;
  return PICS + '/' + name;
}

// ---------- calendar ----------
function eventOn(e, date) {
  const s = normDate(e.start_time);
  if (date === s) return true;
  if (date < s) return false;
  const a = new Date(s + 'T00:00:00'), b = new Date(date + 'T00:00:00');
  return e.repeat === 'DAY' || (e.repeat === 'WEEK' && a.getDay() === b.getDay()) || (e.repeat === 'MONTH' && a.getDate() === b.getDate());
}
function dayOf(d, date) {
  const mine = S.mlogs.filter(r => r.did === d.id && r.status !== -1);
  return {
    orders: mine.filter(r => r.kind === 'ORDER' && normDate(r.start_time) === date).sort(byAsc('start_time')),
    addnums: mine.filter(r => r.kind === 'ADDNUM' && normDate(r.start_time || r.addtime) === date),
    msgs: mine.filter(r => r.kind === 'MSG' && normDate(r.addtime) === date),
    events: S.events.filter(e => e.did === d.id && eventOn(e, date)).sort((a, b) => normHm(a.start_time) < normHm(b.start_time) ? -1 : 1),
    items: S.timeitems.filter(t => t.did === d.id && t.date === date)
  };
}
function slotsOf(d, date) {
  const dd = dayOf(d, date), out = [], nowT = now();
  for (const t of dd.items.sort(byAsc('start_time'))) {
    const step = +t.minutes || 30;
    for (let x = minutesOf(t.start_time); x < minutesOf(t.end_time); x += step) {
      const hm = hmOf(x), o = dd.orders.find(r => normHm(r.start_time) === hm);
      if (o) out.push({ start_t: hm, id: str(o.oid), mlog_id: str(o.id), is_confirm: str(o.status), m_name: (member(o.mid) || {}).truename || '', is_empty: '0' });
      else out.push({ start_t: hm, id: '0', mlog_id: '0', is_confirm: '', m_name: '', is_empty: date + ' ' + hm < nowT ? '0' : '1' });
    }
  }
  return out;
}
const eventView = e => ({ id: str(e.id), title: e.title, info: e.info,
  location: e.location, start_t: normHm(e.start_time), end_t: normHm(e.end_time), start_time: e.start_time, end_time: e.end_time });
function monthDays(dateM) {
  const m = /^(\d{4})-(\d{1,2})/.exec(dateM || '');
  if (!m) throw no('日期格式不正确');
  const n = new Date(+m[1], +m[2], 0).getDate(), out = [];
  for (let i = 1; i <= n; i++) out.push(m[1] + '-' + pad(+m[2]) + '-' + pad(i));
  return out;
}
function dayRows(rows, kind) {
  return rows.map(r => ({ mlog_id: str(r.id), preorder_status: str(r.status), oid: str(r.oid), type: kind, status_name: statusName(r),
    title: ((member(r.mid) || {}).truename || '') + { ORDER: ' 预约', ADDNUM: ' 加号', MSG: ' 咨询' }[kind],
    info: normHm(kind === 'MSG' ? r.addtime : r.start_time || r.addtime) }));
}

// ---------- processing orders, add-number requests and consultations ----------
// kind: the row's kind, or none for processOrder, which takes the row its mlog_id names (the home agenda's add-number rows too)
function processRow(p, kind) {
  const d = me(p), id = val(p.mlog_id) || val(p.id);
  let r = id && mlog(id, d.id, kind);
  // HuanzheZixunActvitiy answers a consultation by member_id alone: the patient's latest one
  if (!r && kind === 'MSG' && val(p.member_id)) r = S.mlogs.filter(x => x.did === d.id && x.kind === 'MSG' && same(x.mid, p.member_id)).sort(byDesc('addtime'))[0];
  need(r, WHAT[kind || 'ORDER']);
  const agree = val(p.do_val) !== '2', text = val(p.recontent) || val(p.content) || val(p.reason);
  if (r.kind !== 'MSG' && r.status !== 0) throw no('该请求已处理');
  if (!agree) {
    if (!text) throw no('请填写拒绝原因');
    r.status = -1; r.reason = text; r.recontent = text;
    return null;
  }
  r.status = 1;
  if (text) r.recontent = text;
  const st = parseInt(val(p.start_time), 10), et = parseInt(val(p.end_time), 10);
  if (st > 0) r.start_time = fmtTime(new Date(st * 1000));
  if (et > 0) r.end_time = fmtTime(new Date(et * 1000));
  if (val(p.test)) r.test = (val(p.test).match(/[^\s,"'\[\]{}]+/g) || []);
  return null;
}
// the Doctormsg screens: a detail by id; the lists, status "2" the finished rows, else those whose status is in open
const dmGet = kind => p => dmDetail(need(mlog(val(p.id), me(p).id, kind), WHAT[kind]));
const dmList = (kind, open) => p => {
  const d = me(p), fresh = val(p.status) !== '2';
  return paged(S.mlogs.filter(r => r.did === d.id && r.kind === kind && open.includes(r.status) === fresh).sort(byDesc('addtime')).map(r => mlogView(r, true)), p);
};
function patientOf(p) { me(p); return need(member(val(p.mid)), '患者'); }
const logList = kind => p => { const m = patientOf(p); return paged(S.logs.filter(l => same(l.mid, m.id) && l.kind === kind).sort(byDesc('log_time'))
  .map(l => { const o = { id: str(l.id) }; for (const k in l) if (k !== 'mid' && k !== 'kind') o[k] = str(l[k]); return o; }), p, 5); };
function drugInfo(x) { return [x.drug_use_method, x.drug_use_freq, x.drug_use_time, x.drug_use_level].filter(Boolean).join(' ') + (x.times.length ? ' ' + x.times.join(' ') : ''); }
function bankCardView(c) {
  const b = S.banks.find(x => same(x.id, c.bank_id)) || {};
  return { id: str(c.id), bank_id: str(c.bank_id), bank_name: str(b.name), bank_pic: str(b.pic), bank_type: c.bank_type,
    bank_info: '尾号' + c.bank_account.slice(-4), bank_account: c.bank_account, bank_username: c.bank_username, bank_bind_mobile: c.bank_bind_mobile };
}
function notify(did, sort, type, title, content, rel_id) {
  S.notices.push({ id: newId(), did: did, sort: sort, type: type, title: title, content: content, rel_id: str(rel_id), rel_mobile: '', is_read: 0, addtime: now() });
}

// ---------- actions: A[a] for the default module, A['Module.a'] where a module answers differently ----------
const A = {
  // account and session
  login(p) {
    const d = S.doctors.find(x => x.mobile === val(p.mobile));
    if (!d || d.password !== val(p.password)) throw no('手机号或密码错误');
    return { token: newToken(d), id: str(d.id) };
  },
  getMobilecode(p) {
    const mobile = val(p.mobile);
    if (!/^1\d{10}$/.test(mobile)) throw no('手机号码格式不正确');
    if (S.doctors.some(x => x.mobile === mobile)) throw no('该手机号已注册');
    smsCode('reg', mobile);
    return { mobile: mobile };
  },
  getPwdMobilecode(p) {
    const mobile = val(p.mobile);
    if (!S.doctors.some(x => x.mobile === mobile)) throw no('该手机号未注册');
    smsCode('pwd', mobile);
    return { mobile: mobile };
  },
  reg(p) {
    const mobile = val(p.mobile);
    if (S.doctors.some(x => x.mobile === mobile)) throw no('该手机号已注册');
    if (!val(p.password)) throw no('请输入密码');
    checkCode('reg', mobile, p.sms_code);
    let code; do code = String(crypto.randomInt(100000, 1000000)); while (S.doctors.some(x => x.invite_code === code));
    const d = { id: newId(), mobile: mobile, password: val(p.password), licence_code: val(p.licence_code), invite_code: code, invite_from: '0',
      account: 0, total_accunt: 0, pop_sys: 1, pop_preorder: 1, pop_msg: 1, pop_addnum: 1, num_price: '', phone_price: '' };
    S.doctors.push(d);
    return newToken(d);   // RegisterActivity keeps data itself as the token
  },
  getPwd(p) {
    const d = S.doctors.find(x => x.mobile === val(p.mobile));
    if (!d) throw no('该手机号未注册');
    if (!val(p.password)) throw no('请输入新密码');
    checkCode('pwd', d.mobile, p.sms_code);
    d.password = val(p.password);
    return null;
  },
  getuserinfo: p => userinfo(me(p)),
  updateUserinfo(p) {
    const d = me(p);
    if (val(p.invite_code) && d.invite_from === '0') {
      const from = S.doctors.find(x => x.invite_code === val(p.invite_code) && x !== d);
      if (!from) throw no('邀请码不存在');
      d.invite_from = str(from.id);
    }
    for (const k of ['truename', 'sex', 'birthday', 'area_ids', 'company', 'department', 'job_pos', 'work_tel', 'desc', 'goodat'])
      if (p[k] !== undefined && p[k] !== 'null') d[k] = val(p[k]);
    if (p.area_ids !== undefined) d.area_names = d.area_ids.split(',').map(areaName).filter(Boolean).join(' ');
    return null;
  },
  uploadface(p, files) {
    const d = me(p);
    if (!files.length) throw no('请选择图片');
    d.pic = storePicture(files[0]);
    return { savename: d.pic };
  },
  getMyPopset(p) { const d = me(p), o = {}; for (const k of POPS) o[k] = +d[k] || 0; return o; },
  updateMyPopset(p) {
    const d = me(p);
    for (const k of POPS) if (val(p[k])) d[k] = val(p[k]) === '1' ? 1 : 0;
    return null;
  },
  'Doctormsg.myPriceSet'(p) {
    const d = me(p);
    if (val(p.num_price) && isNaN(+p.num_price) || val(p.phone_price) && isNaN(+p.phone_price)) throw no('价格格式不正确');
    if (p.num_price !== undefined) d.num_price = val(p.num_price);
    if (p.phone_price !== undefined) d.phone_price = val(p.phone_price);
    return { num_price: d.num_price, phone_price: d.phone_price };
  },

  // app and static content
  getclientver: p => { const v = need(S.versions.find(x => same(x.type, val(p.type))), '版本'); return { ver: v.ver, url: v.url, desc: v.desc }; },
  getjiazai: () => S.splash.map(pic => ({ pic: pic })),
  getShare: () => S.share,

  // reference lists
  getarealist: p => S.areas.filter(a => same(a.parent_id, val(p.id) || '0')).map(a => ({ id: str(a.id), areaname: a.areaname, parent_id: str(a.parent_id) })),
  getHospitalList: p => ({ list: S.hospitals.filter(h => !val(p.pid) || underArea(h.area_id, val(p.pid))).map(h => ({ id: str(h.id), name: h.name })) }),
  getHospitalDeptList: p => val(p.h_name) ? { list: S.departments.filter(x => x.pid !== 0).map(x => x.name) }
    : { list: S.departments.filter(x => same(x.pid, val(p.pid) || '0')).map(x => ({ id: str(x.id), pid: str(x.pid), name: x.name })) },
  getJobposList: () => ({ list: S.jobpos }),
  getBankList: () => ({ list: S.banks.map(b => ({ id: str(b.id), name: b.name, pic: b.pic })) }),
  getDrugList: p => ({ list: S.drugs.filter(n => !val(p.kw) || n.indexOf(val(p.kw)) >= 0).map(n => ({ name: n })) }),
  'Doctormsg.getInspectionItemList'(p) {
    me(p);
    const list = S.inspections.filter(i => same(i.pid, val(p.pid) || '0') && (!i.sex || !val(p.sex) || i.sex === val(p.sex)))
      .map(i => ({ id: str(i.id), name: i.name, sex: i.sex }));
    return list.length ? list : undefined;   // a leaf answers without data
  },

  // wallet
  getMyAccount(p) {
    const d = me(p), m = today().slice(0, 7);
    return { account: money(d.account), total_accunt: money(d.total_accunt),
      month_total: money(S.incomes.filter(x => x.did === d.id && x.addtime.startsWith(m)).reduce((s, x) => s + x.total, 0)) };
  },
  getMyIncomes(p) {
    const d = me(p), m = normDate(val(p.date_m) || today());
    const rows = S.incomes.filter(x => x.did === d.id && x.addtime.startsWith(m)).sort(byDesc('addtime'));
    return { month_total: money(rows.reduce((s, x) => s + x.total, 0)), list: rows.map(x => ({ id: str(x.id), total: money(x.total), addtime: x.addtime, type: x.type })) };
  },
  myBankCardList(p) { const d = me(p); return { list: S.bankcards.filter(c => c.did === d.id).map(bankCardView) }; },
  addBankCard(p, files, card) {
    const d = me(p);
    if (!S.banks.some(b => same(b.id, val(p.bank_id)))) throw no('请选择银行');
    if (!val(p.bank_account) || !val(p.bank_username) || !val(p.bank_bind_mobile)) throw no('请填写完整的银行卡信息');
    card = card || { id: newId(), did: d.id };
    Object.assign(card, { bank_id: +val(p.bank_id), bank_account: val(p.bank_account), bank_username: val(p.bank_username),
      bank_bind_mobile: val(p.bank_bind_mobile), bank_type: val(p.bank_type) || '储蓄卡' });
    if (!S.bankcards.includes(card)) S.bankcards.push(card);
    return bankCardView(card);
  },
  updateBankCard: p => A.addBankCard(p, [], mine('bankcards', me(p), val(p.id), '银行卡')),
  deleteBankCard: drop('bankcards', '银行卡'),
  applyCash(p) {
    const d = me(p), cash = parseFloat(val(p.cash));
    mine('bankcards', d, val(p.d_bank_id), '银行卡');
    if (!(cash > 0)) throw no('请输入提现金额');
    if (cash > d.account + 1e-9) throw no('提现金额不能大于账户余额');
    d.account = Math.round((d.account - cash) * 100) / 100;
    S.withdrawals.push({ id: newId(), did: d.id, d_bank_id: +val(p.d_bank_id), cash: cash, addtime: now() });
    return { account: money(d.account) };
  },

  // calendar, events and slots
  getMouthEventLists(p) {
    const d = me(p), list = {};
    for (const date of monthDays(val(p.date_m))) {
      const dd = dayOf(d, date), all = dd.orders.length + dd.addnums.length + dd.msgs.length + dd.events.length, slots = slotsOf(d, date);
      list[date] = { all_num: String(all), has_event: all || dd.items.length ? '1' : '0', has_meet: dd.items.length ? '1' : '0', after_today: date >= today() ? '1' : '0',
        is_all_fix: slots.length && slots.every(s => s.is_empty === '0') ? '1' : '0', pre_order_num: String(dd.orders.length),
        pre_msg_num: String(dd.msgs.length), pre_addnum_num: String(dd.addnums.length) };
    }
    return { list: list, today_es: dayOf(d, today()).events.map(eventView) };
  },
  getMouthEvents(p) {
    const d = me(p), list = {};
    for (const date of monthDays(val(p.date_m))) {
      const dd = dayOf(d, date);
      list[date] = { has_meet: dd.items.length ? '1' : '0', pre_order_num: String(dd.orders.length), after_today: date >= today() ? '1' : '0',
        has_event: dd.events.length ? '1' : '0' };
    }
    return { list: list };
  },
  getDayEventLists(p) {
    const d = me(p), dd = dayOf(d, normDate(val(p.date)));
    return { preorders: dayRows(dd.orders, 'ORDER'), preaddnums: dayRows(dd.addnums, 'ADDNUM'), premsgs: dayRows(dd.msgs, 'MSG'), events: dd.events.map(eventView) };
  },
  getEventInfo(p) {
    const e = mine('events', me(p), val(p.id), '事件');
    return { id: str(e.id), title: e.title, info: e.info, location: e.location, start_time: e.start_time, end_time: e.end_time,
      repeat: e.repeat, tip_minutes: str(e.tip_minutes), color: str(e.color) };
  },
  addDayEvent(p) {
    const d = me(p), st = val(p.start_time), et = val(p.end_time) || st;
    if (!val(p.title)) throw no('请输入事件标题');
    if (!normDate(st)) throw no('请选择开始时间');
    if (normDate(et) + normHm(et) < normDate(st) + normHm(st)) throw no('结束时间不能早于开始时间');
    const e = { id: newId(), did: d.id, title: val(p.title), info: val(p.info), location: val(p.location),
      start_time: (normDate(st) + ' ' + normHm(st)).trim(), end_time: (normDate(et) + ' ' + normHm(et)).trim(),
      repeat: val(p.repeat) || 'NONE', tip_minutes: val(p.tip_minutes), color: val(p.color) || '0' };
    S.events.push(e);
    return { id: str(e.id) };
  },
  removeDayEvent: drop('events', '事件'),
  addTimeItems(p) {
    const d = me(p), date = normDate(val(p.date)), st = minutesOf(val(p.start_time)), et = minutesOf(val(p.end_time));
    if (!date) throw no('请选择日期');
    if (date < today()) throw no('不能设置今天以前的预约');
    if (isNaN(st) || isNaN(et) || et <= st) throw no('结束时间必须晚于开始时间');
    if (!val(p.price) || isNaN(+val(p.price))) throw no('请输入预约费用');
    const t = { id: newId(), did: d.id, date: date, start_time: hmOf(st), end_time: hmOf(et), minutes: parseInt(val(p.minutes), 10) || 30, price: +val(p.price) };
    S.timeitems.push(t);
    return { id: str(t.id) };
  },
  getDayOrderList(p) {
    const d = me(p), date = normDate(val(p.date)), x = new Date(date + 'T00:00:00');
    if (!date) throw no('请选择日期');
    return { date_name: (x.getMonth() + 1) + '月' + x.getDate() + '日 星期' + WEEK[x.getDay()], list: slotsOf(d, date) };
  },
  removeTimeItems(p) {
    const d = me(p), date = normDate(val(p.date));
    if (dayOf(d, date).orders.some(o => o.status === 0 || o.status === 1)) throw no('已有患者预约，不能删除');
    if (!remove('timeitems', t => t.did === d.id && t.date === date)) throw no('当天没有预约设置');
    return null;
  },

  // orders and appointments
  myOrderMlogs(p) {
    const d = me(p), type = val(p.type), date = normDate(val(p.date));
    const rows = S.mlogs.filter(r => r.did === d.id && r.kind === 'ORDER' && (type === '1' ? r.status === 0 || r.status === 1 : type === '2' ? r.status === 2 : true)
      && (!date || normDate(r.start_time) === date)).sort(byDesc('start_time'));
    return paged(rows.map(r => mlogView(r)), p);
  },
  myOrderMlogsDetails(p) { const d = me(p); return mlogView(need(mlog(val(p.id), d.id), '预约')); },
  'Doctormsg.myOrderMlogsDetails': dmGet('ORDER'),
  'Doctormsg.myAddnumDetails': dmGet('ADDNUM'),
  'Doctormsg.getMsgInfo': dmGet('MSG'),
  processOrder: p => processRow(p),
  processAddnum: p => processRow(p, 'ADDNUM'),
  replyMsg: p => processRow(p, 'MSG'),
  endOrder(p) {
    const d = me(p), r = need(S.mlogs.find(x => x.did === d.id && x.kind === 'ORDER' && (same(x.oid, val(p.oid)) || (!val(p.oid) && same(x.id, val(p.id))))), '预约');
    if (r.status !== 1) throw no(r.status === 2 ? '该预约已完成' : '该预约尚未确认');
    r.status = 2;
    if (+r.price > 0) {
      S.incomes.push({ id: newId(), did: d.id, total: +r.price, addtime: now(), type: '预约收入' });
      d.account = (+d.account || 0) + +r.price; d.total_accunt = (+d.total_accunt || 0) + +r.price;
    }
    return { id: str(r.id), mlog_id: str(r.id) };
  },
  'Doctormsg.myOrderMlogs': dmList('ORDER', [0, 1]),
  'Doctormsg.myAddnumMlogs': dmList('ADDNUM', [0]),
  'Doctormsg.getMsgList': dmList('MSG', [0]),
  deleteOrder: drop('mlogs', WHAT.ORDER, 'ORDER'),
  deleteAddnum: drop('mlogs', WHAT.ADDNUM, 'ADDNUM'),
  deleteMsg: drop('mlogs', WHAT.MSG, 'MSG'),
  myOrderCmts(p) {
    const d = me(p);
    return paged(S.cmts.filter(c => c.did === d.id).sort(byDesc('addtime')).map(c => { const m = member(c.mid) || {};
      return { id: str(c.id), addtime: c.addtime, cmt: c.cmt, start_num: c.start_num, m_name: str(m.truename), m_pic: str(m.pic) }; }), p);
  },

  // notifications
  getMsgList(p) {
    const d = me(p);
    return paged(S.notices.filter(n => n.did === d.id).sort(byDesc('addtime')).map(n => ({ id: str(n.id), type: n.sort, title: n.title, content: n.content,
      addtime: n.addtime, is_read: n.is_read ? '1' : '0', rel_id: str(n.rel_id) })), p);
  },
  getMsgInfo(p) {
    const n = mine('notices', me(p), val(p.id), '消息');
    n.is_read = 1;
    return { id: str(n.id), type: n.type, title: n.title, content: n.content, rel_id: str(n.rel_id), rel_mobile: str(n.rel_mobile), addtime: n.addtime };
  },
  getNewMsgNum(p) {
    const d = me(p), o = {};
    for (const sort of ['ORDER', 'ADDNUM', 'MSG', 'SYS']) {
      const rows = S.notices.filter(n => n.did === d.id && n.sort === sort && !n.is_read).sort(byDesc('addtime'));
      o[sort] = { num: String(rows.length), rel_id: rows.length ? str(rows[0].rel_id) : '', one_new_msg: rows.length ? rows[0].title : '' };
    }
    return o;
  },
  delMsg(p) {   // a notification (MsgSortActivity) or a consultation (MessageFragment)
    const d = me(p);
    if (!remove('notices', n => n.did === d.id && same(n.id, val(p.id))) && !remove('mlogs', r => r.did === d.id && r.kind === 'MSG' && same(r.id, val(p.id))))
      throw no('消息不存在');
    return null;
  },

  // medical advice (sent with m=Doctormsg)
  writeDiagnosis(p) {
    const d = me(p), r = need(mlog(val(p.mlog_id), d.id), '预约');
    if (!val(p.tel_memo)) throw no('请填写问诊信息');
    if (!val(p.suggest_memo)) throw no('请填写医嘱建议');
    if (!normDate(val(p.start_time)) || !normDate(val(p.end_time))) throw no('请选择起止时间');
    if (normDate(val(p.end_time)) < normDate(val(p.start_time))) throw no('结束时间不能早于开始时间');
    let g = S.diagnoses.find(x => same(x.mlog_id, r.id));
    if (!g) S.diagnoses.push(g = { id: newId(), did: d.id, mid: r.mid, mlog_id: r.id, addtime: now() });
    Object.assign(g, { type: val(p.type), tel_memo: val(p.tel_memo), suggest_memo: val(p.suggest_memo), start_time: normDate(val(p.start_time)), end_time: normDate(val(p.end_time)) });
    return { id: str(g.id) };
  },
  getDiagnosisDrugs(p) {
    const d = me(p);
    return { list: S.diag_drugs.filter(x => x.did === d.id && same(x.mlog_id, val(p.mlog_id))).map(x => ({ id: str(x.id), drug_name: x.drug_name, info: drugInfo(x) })) };
  },
  addDiagnosisDrug(p) {
    const d = me(p), r = need(mlog(val(p.mlog_id), d.id), '预约');
    if (!val(p.drug_name)) throw no('请输入药品名称');
    const x = { id: newId(), did: d.id, mlog_id: r.id, type: val(p.type), drug_name: val(p.drug_name), drug_use_method: val(p.drug_use_method),
      drug_use_freq: val(p.drug_use_freq), drug_use_time: val(p.drug_use_time), drug_use_level: val(p.drug_use_level),
      times: [1, 2, 3, 4].map(i => val(p['drug_time_' + i])).filter(Boolean) };
    S.diag_drugs.push(x);
    return { id: str(x.id) };
  },
  deleteDiagnosisDrugs: drop('diag_drugs', '药品'),

  // patients
  myPatients(p) {
    const d = me(p), kw = val(p.kw), group = val(p.group);
    const rows = S.relations.filter(r => r.did === d.id && (!group || same(r.group_code, group))).map(r => member(r.mid)).filter(Boolean)
      .filter(m => !kw || m.truename.indexOf(kw) >= 0 || str((relation(d.id, m.id) || {}).memo_name).indexOf(kw) >= 0 || str(m.mobile).indexOf(kw) >= 0);
    return Object.assign({ req_for_add_num: pendingReqs(d.id) }, paged(rows.map(m => patientView(d.id, m)), p));
  },
  myPatientInfo: p => patientView(me(p).id, patientOf(p)),
  myPaInfo(p) { const m = patientOf(p); return { id: str(m.id), truename: m.truename, sex: m.sex, age: str(m.age), sick: str(m.sick), mobile: str(m.mobile),
    weight: str(m.weight), height: str(m.height), birthday: str(m.birthday), pic: str(m.pic) }; },
  myPatientHealthInfo(p) {
    const m = patientOf(p), h = m.health || {}, o = { base_info: { pic: str(m.pic), truename: m.truename, sex: m.sex, age: str(m.age), birthday: str(m.birthday), mobile: str(m.mobile) } };
    for (const k of ['history', 'fhistory', 'ghistory', 'dhistory', 'life_smoke', 'life_drink', 'life_pe', 'life_food', 'gestation_time']) o[k] = str(h[k]);
    o.menses = h.menses || {};
    o.gestation_history = h.gestation_history || {};
    return o;
  },
  myPatientCureinfos(p) { const m = patientOf(p); return paged(S.cureinfos.filter(c => same(c.mid, m.id)).sort(byDesc('addtime')).map(c => ({ id: str(c.id), addtime: c.addtime, memo: c.memo, item_name: c.item_name, pics: c.pics })), p); },
  myPatientCureinfosInfo: p => A.myPatientCureinfos(p),
  myPatientDruglogs(p) { const m = patientOf(p); return paged(S.druglogs.filter(c => same(c.mid, m.id)).sort(byDesc('addtime')).map(c => ({ id: str(c.id), addtime: c.addtime, drugs: [JSON.stringify(c.drugs)] })), p); },
  myPatientDiagnosisList(p) {
    const m = patientOf(p);
    return paged(S.diagnoses.filter(g => same(g.mid, m.id)).sort(byDesc('addtime')).map(g => ({ id: str(g.id), mlog_id: str(g.mlog_id), addtime: g.addtime,
      start_time: g.start_time, end_time: g.end_time, dt_name: str((doctor(g.did) || {}).truename), tel_memo: g.tel_memo, suggest_memo: g.suggest_memo })), p);
  },
  myPatientDiagnosisInfo(p) {
    me(p);
    const g = need(S.diagnoses.find(x => same(x.id, val(p.id))), '医嘱');
    return { id: str(g.id), mlog_id: str(g.mlog_id), start_time: g.start_time, end_time: g.end_time, dt_name: str((doctor(g.did) || {}).truename),
      tel_memo: g.tel_memo, suggest_memo: g.suggest_memo, drugs: S.diag_drugs.filter(x => same(x.mlog_id, g.mlog_id)).map(x => x.drug_name + ' ' + drugInfo(x)).join('\n') };
  },
  myPatientOrderMlogs(p) {
    const d = me(p), m = patientOf(p);
    return paged(S.mlogs.filter(r => r.did === d.id && r.kind === 'ORDER' && same(r.mid, m.id)).sort(byDesc('start_time'))
      .map(r => ({ id: str(r.id), oid: str(r.oid), start_time: r.start_time, memo: str(r.content), status: str(r.status), status_name: statusName(r) })), p);
  },
  myPatientLogWeights: logList('weight'), myPatientLogSleeps: logList('sleep'), myPatientLogMoods: logList('mood'), myPatientLogSports: logList('sport'),
  myPatientLogBloods: logList('blood'), myPatientLogBloodpresss: logList('bloodpress'), myPatientLogBloodfats: logList('bloodfat'),
  myPatientBodyT(p) {
    const m = patientOf(p), month = normDate(val(p.time) || today());
    return S.logs.filter(l => same(l.mid, m.id) && l.kind === 'bodyt' && l.log_time.startsWith(month.slice(0, 7))).sort(byAsc('log_time'))
      .map(l => ({ body_t: l.body_t, addtime: normDate(l.log_time) }));
  },
  getPatienDoctorLogpics(p) { const m = patientOf(p); return paged(S.logpics.filter(x => same(x.mid, m.id)).sort(byDesc('addtime')).map(x => ({ id: str(x.id), addtime: x.addtime, pics: x.pics })), p, 5); },
  uploadPatienDoctorLogpic(p, files) {   // UploadActivity: multipart, mid + the picture (field file)
    const m = patientOf(p);
    if (!files.length) throw no('请选择图片');
    const row = { id: newId(), mid: m.id, addtime: now(), pics: files.map(storePicture) };
    S.logpics.push(row);
    return { id: str(row.id), addtime: row.addtime, pics: row.pics };
  },
  myPatientReqs(p) {
    const d = me(p);
    return { list: S.patient_reqs.filter(r => r.did === d.id && r.status === 0).sort(byDesc('addtime')).map(r => { const m = member(r.mid) || {};
      return { id: str(r.mid), req_id: str(r.id), req_info: r.req_info, truename: str(m.truename), sex: str(m.sex), age: str(m.age), pic: str(m.pic) }; }) };
  },
  myPatientReqInfo(p) {
    const r = mine('patient_reqs', me(p), val(p.req_id), '请求'), m = member(r.mid) || {};
    return { req_id: str(r.id), id: str(r.mid), pic: str(m.pic), truename: str(m.truename), sex: str(m.sex), age: str(m.age), memo: r.memo, status: str(r.status) };
  },
  myPatientReqProcess(p) {
    const d = me(p), r = mine('patient_reqs', d, val(p.req_id), '请求');
    if (decide(r, val(p.process) === '1')) addPatient(d.id, r.mid);
    return { req_id: str(r.id) };
  },
  updatePatientMemo(p) {
    const d = me(p), r = mine('patient_reqs', d, val(p.req_id), '请求'), rel = need(relation(d.id, r.mid), '患者');
    if (val(p.group_code) && !S.groups.some(g => same(g.group_code, val(p.group_code)))) throw no('分组不存在');
    Object.assign(rel, { memo_name: val(p.memo_name), memo_info: val(p.memo_info), group_code: val(p.group_code) });
    return null;
  },
  recommendPatientToFriend(p) {
    const d = me(p), m = patientOf(p), to = need(doctor(val(p.did)), '医生');
    if (!isFriend(d.id, to.id)) throw no('只能推荐给同行好友');
    const r = { id: newId(), from_did: d.id, to_did: to.id, mid: m.id, memo: '', status: 0, addtime: now() };
    S.recommends.push(r);
    notify(to.id, 'SYS', 'RECOMMEND', '患者推荐', d.truename + '医生向您推荐了患者' + m.truename + '。', r.id);
    return { id: str(r.id) };
  },
  myRecommendReqInfo(p) {   // for TqingqiuDetailsActivity (a RECOMMEND message's rel_id)
    const r = mine('recommends', me(p), val(p.id), '推荐', 'to_did'), m = member(r.mid) || {}, f = doctor(r.from_did) || {};
    return { id: str(r.id), mid: str(r.mid), pic: str(m.pic), truename: str(m.truename), sex: str(m.sex), age: str(m.age), sick: str(m.sick), mobile: str(m.mobile),
      memo: r.memo, status: str(r.status), addtime: r.addtime, dt_name: str(f.truename), dt_pic: str(f.pic), company: str(f.company), department: str(f.department) };
  },
  myRecommendReqProcess(p) {
    const d = me(p), r = mine('recommends', d, val(p.id), '推荐', 'to_did');
    if (decide(r, val(p.status) === '1', '该推荐已处理')) addPatient(d.id, r.mid);
    return null;
  },

  // colleagues
  myDoctorFriends(p) {
    const d = me(p), kw = val(p.kw), key = val(p.order_by) === 'hospitalname' ? 'company' : 'truename';
    return { list: S.doctors.filter(x => x !== d && isFriend(d.id, x.id) && (!kw || [x.truename, x.company, x.department].some(s => str(s).indexOf(kw) >= 0)))
      .sort((a, b) => str(a[key]).localeCompare(str(b[key]), 'zh')).map(x => ({ id: str(x.id), truename: str(x.truename), pic: str(x.pic),
        job_pos: str(x.job_pos), company: str(x.company), department: str(x.department) })) };
  },
  myDoctorFriendReqs(p) {
    const d = me(p);
    return { list: S.friend_reqs.filter(r => r.to_did === d.id && r.status === 0).map(r => { const f = doctor(r.from_did) || {};
      return { id: str(r.id), did: str(f.id), pic: str(f.pic), truename: str(f.truename), memo: r.memo }; }) };
  },
  myDoctorFriendReqInfo(p) {
    const r = mine('friend_reqs', me(p), val(p.id), '请求', 'to_did'), f = doctor(r.from_did) || {};
    return { id: str(r.id), pic: str(f.pic), truename: str(f.truename), company: str(f.company), department: str(f.department), job_pos: str(f.job_pos), memo: r.memo, status: str(r.status) };
  },
  myDoctorFriendReqProcess(p) {
    const d = me(p), r = mine('friend_reqs', d, val(p.id), '请求', 'to_did');
    if (decide(r, val(p.status) === '1') && !isFriend(d.id, r.from_did)) S.friends.push([d.id, r.from_did]);
    return null;
  },
  zoonArts(p) {
    me(p);
    const x = need(doctor(val(p.doctor_id)), '医生');
    return Object.assign({ dt_pic: str(x.pic), dt_name: str(x.truename), job_pos: str(x.job_pos), company: str(x.company), department: str(x.department) },
      paged(S.zoon.filter(z => z.did === x.id).sort(byDesc('addtime')).map(z => ({ id: str(z.id), addtime: z.addtime, content: z.content, pics: z.pics })), p));
  },

  // articles
  getArtList: p => paged(S.arts.map(a => ({ id: str(a.id), title: a.title, desc: a.desc, thumb: a.thumb })), p),
  getArtInfo(p) {
    const d = me(p), a = need(S.arts.find(x => same(x.id, val(p.id))), '文章');
    return { id: str(a.id), title: a.title, content: a.content, pics: a.pics, good_num: String(a.good_num), is_vote: a.votes.includes(d.id) ? '1' : '0' };
  },
  voteArt(p) {
    const d = me(p), a = need(S.arts.find(x => same(x.id, val(p.id))), '文章');
    if (a.votes.includes(d.id)) throw no('您已经赞过了');
    a.votes.push(d.id); a.good_num++;
    return { good_num: String(a.good_num) };
  },

  // feedback (FankuiActivity)
  addFeedback(p) {
    const d = me(p);
    if (!val(p.content)) throw no('请输入反馈内容');
    S.feedbacks.push({ id: newId(), did: d.id, content: val(p.content), addtime: now() });
    return null;
  }
};
A.updateuserinfo = A.updateUserinfo;   // WanshanActivity spells it in lower case

// ---------- HTTP ----------
function parseBody(req, buf) {
  const ct = req.headers['content-type'] || '', fields = {}, files = [];
  const b = /multipart\/form-data.*boundary=(?:"([^"]+)"|([^;\s]+))/i.exec(ct);
  if (b) {
    const sep = Buffer.from('--' + (b[1] || b[2]));
    for (let pos = buf.indexOf(sep); pos >= 0;) {
      const next = buf.indexOf(sep, pos + sep.length);
      if (next < 0) break;
      const part = buf.slice(pos + sep.length + 2, next - 2), he = part.indexOf('\r\n\r\n');
      if (he >= 0) {
        const head = part.slice(0, he).toString(), body = part.slice(he + 4), name = /name="([^"]*)"/i.exec(head);
        if (/filename="/i.test(head)) files.push({ name: name && name[1], data: body });
        else if (name) fields[name[1]] = body.toString('utf8');
      }
      pos = next;
    }
  } else for (const [k, v] of new URLSearchParams(buf.toString('utf8'))) fields[k] = v;
  return { fields, files };
}

function send(res, code, type, body) { res.writeHead(code, { 'Content-Type': type, 'Content-Length': Buffer.byteLength(body) }); res.end(body); }

function api(url, fields, files) {
  const p = Object.assign({}, Object.fromEntries(url.searchParams), fields);
  const a = val(p.a), m = url.searchParams.get('m') || val(fields.m);
  const has = k => Object.hasOwn(A, k) && A[k];
  const fn = (m && has(m + '.' + a)) || has(a);
  let out;
  try {
    if (!a || !fn) throw no('未知的操作：' + (m ? m + '/' : '') + a);
    const data = fn(p, files);
    out = { status: '1', info: '操作成功' };
    if (data !== undefined) out.data = data === null ? '' : data;
  } catch (e) {
    if (!(e instanceof Refusal)) { console.error(e); e = new Refusal('0', '服务器错误'); }
    out = { status: e.status, info: e.info };
  }
  console.log(new Date().toISOString(), url.protocol, m || '-', a, '->', out.status, out.status === '1' ? '' : out.info);
  return out;
}

const TYPES = { png: 'image/png', apk: 'application/vnd.android.package-archive' };
function app(req, res) {
  const chunks = [];
  req.on('data', c => chunks.push(c));
  req.on('end', () => {
    const url = new URL(req.url, (req.socket.encrypted ? 'https://' : 'http://') + (req.headers.host || 'app.example'));
    const file = /^\/(pics|download)\/([\w.-]+)$/.exec(url.pathname);
    if (file) {
      const f = path.join(DIR, file[1], file[2]), data = (file[1] === 'pics' && uploads[file[2]]) || (fs.existsSync(f) && fs.readFileSync(f));
      return data ? send(res, 200, TYPES[file[2].split('.').pop()] || 'application/octet-stream', data) : send(res, 404, 'text/plain', 'not found');
    }
    if (url.pathname === '/__reset') { load(); console.log('reset'); return send(res, 200, 'application/json; charset=utf-8', JSON.stringify({ status: '1', info: '已恢复初始数据' })); }
    if (/\/(dapi|api)\.php$/.test(url.pathname)) {
      const { fields, files } = parseBody(req, Buffer.concat(chunks));
      return send(res, 200, 'application/json; charset=utf-8', JSON.stringify(api(url, fields, files)));
    }
    send(res, url.pathname === '/' ? 200 : 404, 'text/plain; charset=utf-8', 'clinic server stand-in\n');
  });
}

load();
const HTTP_PORT = +process.env.HTTP_PORT || 80, HTTPS_PORT = +process.env.HTTPS_PORT || 443;
http.createServer(app).listen(HTTP_PORT, IP, () => console.log('http on', HTTP_PORT));
const key = path.join(RUN, 'key.pem'), cert = path.join(RUN, 'cert.pem');
if (fs.existsSync(key) && fs.existsSync(cert)) https.createServer({ key: fs.readFileSync(key), cert: fs.readFileSync(cert) }, app).listen(HTTPS_PORT, IP, () => console.log('https on', HTTPS_PORT));
else console.log('no certificate in run/: https not started');
