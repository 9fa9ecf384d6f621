#!/usr/bin/env python3
"""Stand-in for the app's backend, its file store and its chat server (none of them can be had here).

Python 3's standard library alone. The app's JVM reaches it as its HTTP proxy
(-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=N), so each request arrives with its absolute URL:
  http://app.sample-host.example/api/v3/<group>/?...&model=X   the API; replies are JSON objects with
                                                               errcode 200 on success, else errcode and errmsg
  http://cdn.sample-host.example/<key>                         the file store: PUT stores, GET serves
  http://im.sample-host.example/<call>?...                     the chat server
State lives in memory. The operator's fixed data comes from data.json beside this file, the fixed
files from files/. The SMS gateway's stand-in is this server's output: each code sent is printed.

Run: python3 stubs/server/server.py --port N
"""
import argparse
import hashlib
import json
import os
import re
import secrets
import sys
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote_plus, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
API_HOST = 'app.sample-host.example'
CDN_HOST = 'cdn.sample-host.example'
IM_HOST = 'im.sample-host.example'
CDN_ROOT = 'http://%s/' % CDN_HOST
# The password that the app logs in to chat with (IURL.gethxps); the backend registers each chat
# account with it.
CHAT_PASSWORD = 'YOUR_HX_PASSWORD'
# the backend's own key for signing WeChat payment requests
SERVER_KEY = secrets.token_hex(16)

with open(os.path.join(HERE, 'data.json'), encoding='utf-8') as f:
    DATA = json.load(f)

LOCK = threading.RLock()
USERS = {}          # userid -> user record
TOKENS = {}         # auth_token -> userid
THIRD = {}          # (apitype, openid) -> userid
CHAT_ACCOUNTS = {}  # chat user name -> password
CHAT_TOKENS = {}    # chat session token -> chat user name
CHAT_MESSAGES = []  # every chat message, in the order the chat server took them
FILES = {}          # file store key -> (content type, bytes)
CODES = {}          # phone -> the SMS code last sent to it
FEEDBACK = []       # every user's feedback, oldest first
RECORDS = []        # coin records of every user, oldest first
ORDERS = {}         # orderid -> recharge order
CHATS = {}          # chatid -> paid chat session
SERVICES = []       # every angel's services (prices of chat time), oldest first
COMMENTS = []       # reviews of angels, oldest first
REPORTS = []        # reports of users, questions and chats
QUESTIONS = {}      # ask_id -> question
ANSWERS = []        # messages of the questions' chat rooms, one thread per (question, answerer)
NOTICES = []        # notices to users of what happened to their questions and answers
VIEWERS = {}        # ask_id -> userid of the last signed-in user who asked for the question's view

MODELS = {}


class Fail(Exception):
    def __init__(self, errcode, errmsg):
        super().__init__(errmsg)
        self.errcode = errcode
        self.errmsg = errmsg


def model(group, name):
    """Registers the handler of one API model; it takes the request's parameters, returns the reply."""
    def register(handler):
        MODELS[(group, name)] = handler
        return handler
    return register


def ok(**fields):
    reply = {'errcode': 200, 'errmsg': 'ok'}
    reply.update(fields)
    return reply


def param(q, name, default=''):
    return q.get(name, default)


def required(q, name, message):
    value = q.get(name, '').strip()
    if not value:
        raise Fail(400, message)
    return value


def decoded(q, *names):
    """q with these fields percent-decoded once more: the app encodes them itself before its form layer."""
    return dict(q, **{name: unquote_plus(q[name]) for name in names if name in q})


def now():
    return time.strftime('%Y-%m-%d %H:%M:%S')


def next_id(items):
    return max((item['id'] for item in items), default=0) + 1


def page_after(items, q):
    """Newest first: ps items older than lastid (from the newest when lastid is empty)."""
    lastid = param(q, 'lastid')
    rows = [item for item in reversed(items) if not lastid or item['id'] < int(lastid)]
    return rows[:int(param(q, 'ps') or 10)]


def current_user(q):
    """The user whose auth_token the request carries."""
    userid = TOKENS.get(param(q, 'auth_token'))
    if userid is None:
        raise Fail(401, '请重新登录')
    return USERS[userid]


# ----------------------------------------------------------------------------------------------
# users
# ----------------------------------------------------------------------------------------------

def new_user(nickname, sex, headimg, birthday):
    userid = str(len(USERS) + 1)
    user = {
        'userid': userid, 'uname': 'jj%s%s' % (userid, secrets.token_hex(3)),
        'nickname': nickname, 'birthday': birthday, 'sex': sex,
        'headimg': headimg or DATA['default_headimg'], 'user_label': '',
        'is_angel': 0, 'angel_level': 0, 'angel_state': '', 'angel_msg': '', 'angel_label': '',
        'angel_intro': '', 'angel_detail': '', 'angel_photolist': [], 'angel_star': 0, 'angel_id': '',
        'angel_hello': '', 'qq': '', 'phone': '',
        'points': 0, 'bangzhucount': 0, 'is_service': 1, 'angel_class': '', 'pro': '',
        'classlist': [], 'company': '',
        'followers': set(), 'following': set(), 'bindings': {}, 'visitors': [], 'exps': [], 'favs': [],
        'joined': len(USERS),
        # the balance in three pots: granted by the operator, recharged, and earned (withdrawable)
        'pots': {'system': 0, 'buy': 0, 'earned': 0},
    }
    USERS[userid] = user
    CHAT_ACCOUNTS[user['uname']] = CHAT_PASSWORD
    return user


# record fields that are kept apart from the profile that saveInfo reads
INTERNAL = ('followers', 'following', 'bindings', 'pots', 'visitors', 'exps', 'joined', 'favs')


def money(amount):
    """An amount as the replies give it: whole numbers without decimals."""
    amount = round(amount, 2)
    return int(amount) if amount == int(amount) else amount


def balance(user):
    return money(sum(user['pots'].values()))


def amount_of(q, minimum, message):
    try:
        value = float(param(q, 'coin'))
    except ValueError:
        raise Fail(400, message)
    if value < minimum:
        raise Fail(400, message)
    return value


def record(user, desc, coin, income):
    RECORDS.append({'id': next_id(RECORDS), 'userid': user['userid'], 'desc': desc, 'add_time': now(),
                    'is_income': '1' if income else '0', 'coin': money(coin), 'otherinfo': '', 'ratecoin': 0})


def spend(user, coin, desc):
    """Takes coin from the user's balance: operator coins first, then recharged, then earned."""
    if balance(user) < coin:
        raise Fail(400, '余额不足')
    rest = coin
    for pot in ('system', 'buy', 'earned'):
        take = min(rest, user['pots'][pot])
        user['pots'][pot] -= take
        rest -= take
    record(user, desc, coin, False)


def earn(user, coin, desc, pot='earned'):
    user['pots'][pot] += coin
    record(user, desc, coin, True)


def rank_of(user):
    return 1 + sum(1 for other in USERS.values() if other['points'] > user['points'])


def profile(user, token):
    """The user's whole profile, in the fields that IURL.saveInfo reads."""
    fields = {k: v for k, v in user.items() if k not in INTERNAL}
    for apitype in ('qq', 'weixin', 'weibo'):
        fields['is' + apitype] = 1 if apitype in user['bindings'] else 0
    fields.update(auth_token=token, coin=balance(user), friendCount=len(user['followers']),
                  guanzhuCount=len(user['following']), rank=rank_of(user))
    return ok(**fields)


def token_of(user):
    for token, userid in TOKENS.items():
        if userid == user['userid']:
            return token
    return ''


@model('user', 'loginapi')
def loginapi(q):
    apitype = required(q, 'apitype', '登录方式不能为空')
    if apitype not in ('qq', 'weixin', 'weibo'):
        raise Fail(400, '不支持的登录方式')
    openid = required(q, 'openid', 'openid不能为空')
    userid = THIRD.get((apitype, openid))
    if userid is None:
        user = new_user(param(q, 'nickname'), param(q, 'sex'), param(q, 'headimage'), param(q, 'birthday'))
        user['bindings'][apitype] = openid
        THIRD[(apitype, openid)] = user['userid']
    else:
        user = USERS[userid]
    for old in [t for t, u in TOKENS.items() if u == user['userid']]:
        del TOKENS[old]
    token = secrets.token_hex(16)
    TOKENS[token] = user['userid']
    return profile(user, token)


@model('user', 'myinfo')
def myinfo(q):
    user = current_user(q)
    return profile(user, param(q, 'auth_token'))


@model('user', 'logout')
def logout(q):
    current_user(q)
    del TOKENS[param(q, 'auth_token')]
    return ok()


@model('user', 'bindapi')
def bindapi(q):
    user = current_user(q)
    apitype = required(q, 'apitype', '绑定方式不能为空')
    openid = required(q, 'openid', 'openid不能为空')
    owner = THIRD.get((apitype, openid))
    if owner is not None and owner != user['userid']:
        raise Fail(101, '该账号已绑定其他用户')
    old = user['bindings'].get(apitype)
    if old is not None:
        del THIRD[(apitype, old)]
    user['bindings'][apitype] = openid
    THIRD[(apitype, openid)] = user['userid']
    return ok()


@model('user', 'unbindapi')
def unbindapi(q):
    user = current_user(q)
    openid = user['bindings'].pop(param(q, 'apitype'), None)
    if openid is None:
        raise Fail(101, '没有绑定该第三方账号')
    del THIRD[(param(q, 'apitype'), openid)]
    return ok()


@model('user', 'getmobileverify')
def getmobileverify(q):
    phone = param(q, 'phone')
    if not re.fullmatch(r'1\d{10}', phone):
        raise Fail(400, '手机号格式不正确')
    code = '%06d' % secrets.randbelow(1000000)
    CODES[phone] = code
    print('SMS to %s: 您的验证码是%s，请勿告诉他人。' % (phone, code), flush=True)
    return ok()


@model('user', 'bindmobile')
def bindmobile(q):
    user = current_user(q)
    phone = param(q, 'phone')
    if not phone or CODES.get(phone) != param(q, 'verifycode'):
        raise Fail(400, '验证码错误')
    if any(other['phone'] == phone and other is not user for other in USERS.values()):
        raise Fail(400, '该手机号已绑定其他账号')
    del CODES[phone]
    user['phone'] = phone
    return ok()


@model('user', 'feedback')
def feedback(q):
    user = current_user(q)
    content = required(q, 'content', '反馈内容不能为空')
    FEEDBACK.append({'id': next_id(FEEDBACK), 'userid': user['userid'], 'content': content,
                     'add_time': now(), 'reply_content': '', 'reply_time': ''})
    return ok()


@model('user', 'getfeedback')
def getfeedback(q):
    user = current_user(q)
    return ok(list=page_after([f for f in FEEDBACK if f['userid'] == user['userid']], q))


EDITABLE = ('nickname', 'birthday', 'sex', 'headimg', 'angel_hello', 'angel_intro', 'angel_label',
            'angel_detail', 'company', 'pro')


@model('user', 'edit')
def edit(q):
    user = current_user(q)
    for field in EDITABLE:
        if field in q:
            user[field] = q[field]
    return ok()


EXP_FIELDS = ('title', 'pro', 'education', 'start_time', 'end_time', 'desc')


def own_exp(q, user):
    exp = next((e for e in user['exps'] if str(e['id']) == param(q, 'id')), None)
    if exp is None:
        raise Fail(404, '经历不存在')
    return exp


def exp_of(q):
    """The fields of a work (infoType 1, with a company) or study (infoType 2, with a school) entry."""
    infotype = int(param(q, 'infoType') or 0)
    if infotype not in (1, 2):
        raise Fail(400, '经历类型错误')
    required(q, 'title', '请填写公司名称' if infotype == 1 else '请填写学校名称')
    return dict({f: param(q, f) for f in EXP_FIELDS}, infotype=infotype)


@model('user', 'explist')
def explist(q):
    user = current_user(q)
    return ok(list=[e for e in user['exps'] if str(e['infotype']) == param(q, 'infoType')])


@model('user', 'expadd')
def expadd(q):
    user = current_user(q)
    exp = dict(exp_of(q), id=next_id([e for u in USERS.values() for e in u['exps']]), userid=int(user['userid']))
    user['exps'].append(exp)
    return ok(id=exp['id'])


@model('user', 'expedit')
def expedit(q):
    user = current_user(q)
    own_exp(q, user).update(exp_of(q))
    return ok()


@model('user', 'expdel')
def expdel(q):
    user = current_user(q)
    user['exps'].remove(own_exp(q, user))
    return ok()


@model('user', 'editmedia')
def editmedia(q):
    """Adds an uploaded file (type photo) to the album of at most four photos."""
    user = current_user(q)
    if param(q, 'type') != 'photo':
        raise Fail(400, '不支持的类型')
    if len(user['angel_photolist']) >= 4:
        raise Fail(400, '最多上传4张照片')
    user['angel_photolist'].append(full_url(required(q, 'fileurl', '文件地址不能为空')))
    return ok()


@model('user', 'delphoto')
def delphoto(q):
    user = current_user(q)
    url = full_url(required(q, 'fileurl', '文件地址不能为空'))
    if url not in user['angel_photolist']:
        raise Fail(404, '照片不存在')
    user['angel_photolist'].remove(url)
    return ok()


@model('user', 'regangel')
def regangel(q):
    """Applies to be an angel; preview=1 only checks the form. The operator's review passes at once."""
    user = current_user(q)
    required(q, 'intro', '请填写一句话介绍自己的技能')
    required(q, 'pro', '请填写职业')
    if param(q, 'preview') == '1':
        return ok()
    user.update(angel_label=param(q, 'label'), angel_intro=param(q, 'intro'), angel_detail=param(q, 'detail'),
                qq=param(q, 'qq'), pro=param(q, 'pro'), is_angel=1, angel_state=1, angel_msg='')
    if param(q, 'photolist'):
        user['angel_photolist'] = json.loads(param(q, 'photolist'))
    return ok()


def chats_of(angel):
    return [c for c in CHATS.values() if c['angelid'] == angel['userid']]


def good_rate(angel):
    stars = [c['star'] for c in COMMENTS if c['angel_id'] == angel['userid']]
    return round(100 * sum(1 for s in stars if s >= 4) / len(stars)) if stars else 100


def angel_item(user, viewer=None):
    """A user as the angel lists and the profile page show one."""
    services = [s for s in SERVICES if s['userid'] == user['userid'] and s['status'] == 1]
    today = time.strftime('%Y-%m-%d')
    visitors = [v for v in user['visitors'] if v['day'] == today]
    item = {k: v for k, v in user.items() if k not in INTERNAL}
    item.update(userid=int(user['userid']), angel_id=0, angel_level=int(user['angel_level'] or 0),
                angel_star=int(user['angel_star'] or 0), friendCount=len(user['followers']),
                bangzhucount=len({c['userid'] for c in chats_of(user)}), rank=rank_of(user),
                good=good_rate(user), views=len(visitors),
                viewuserlist=[{'userid': v['userid'], 'headimg': USERS[v['userid']]['headimg']} for v in visitors],
                isfriend=1 if viewer is not None and user['userid'] in viewer['following'] else 0,
                servicename=services[0]['title'] if services else '',
                price=int(float(services[0]['coin'])) if services else 0,
                unit=services[0]['unit'] if services else '',
                worklist=[e for e in user['exps'] if e['infotype'] == 1],
                edulist=[e for e in user['exps'] if e['infotype'] == 2])
    return item


def viewer_of(q):
    userid = TOKENS.get(param(q, 'auth_token'))
    return USERS[userid] if userid else None


@model('user', 'getuser')
def getuser(q):
    user = USERS.get(param(q, 'userid'))
    if user is None:
        raise Fail(404, '用户不存在')
    viewer = viewer_of(q)
    if viewer is not None and viewer is not user:
        today = time.strftime('%Y-%m-%d')
        user['visitors'] = [v for v in user['visitors'] if not (v['day'] == today and v['userid'] == viewer['userid'])]
        user['visitors'].insert(0, {'day': today, 'userid': viewer['userid']})
    return ok(**angel_item(user, viewer))


@model('user', 'addfriend')
def addfriend(q):
    user = current_user(q)
    other = USERS.get(param(q, 'fid'))
    if other is None or other is user:
        raise Fail(400, '不能关注该用户')
    if other['userid'] in user['following']:
        raise Fail(400, '已经关注过了')
    user['following'].add(other['userid'])
    other['followers'].add(user['userid'])
    return ok()


@model('user', 'delfriend')
def delfriend(q):
    user = current_user(q)
    if param(q, 'fid') not in user['following']:
        raise Fail(400, '还没有关注该用户')
    user['following'].discard(param(q, 'fid'))
    USERS[param(q, 'fid')]['followers'].discard(user['userid'])
    return ok()


@model('user', 'getfriends')
def getfriends(q):
    """act=fans: who follows the user; act=friend: whom the user follows."""
    user = current_user(q)
    act = param(q, 'act')
    if act not in ('fans', 'friend'):
        raise Fail(400, '参数错误')
    ids = user['followers'] if act == 'fans' else user['following']
    people = sorted((USERS[i] for i in ids), key=lambda u: u['joined'])
    return ok(list=[{'fid': u['userid'], 'nickname': u['nickname'], 'headimg': u['headimg'],
                     'angel_label': u['angel_label'], 'company': u['company'], 'pro': u['pro']} for u in people])


ANGELS_PAGE = 10
ORDERS_OF_ANGELS = {
    '0': lambda u: -u['points'],                       # 综合推荐
    '1': lambda u: -len({c['userid'] for c in chats_of(u)}),  # 帮助人数
    '2': lambda u: -good_rate(u),                      # 好评率
    '3': lambda u: -u['joined'],                       # 最近在线
}


@model('user', 'angellist')
def angellist(q):
    """Angels by keyword, label or sub-category (cid), sorted by ordertype; isred=1 lists the
    recommended ones (taking orders, most helped first), isred=0 without cid the newest."""
    angels = [u for u in USERS.values() if u['is_angel'] == 1]
    key, label, cid = param(q, 'key').strip(), param(q, 'label').strip(), param(q, 'cid')
    if key:
        angels = [u for u in angels if any(key in str(u[f]) for f in ('nickname', 'angel_label', 'pro', 'company', 'angel_intro'))
                  or any(key in s['title'] for s in SERVICES if s['userid'] == u['userid'])]
    if label:
        angels = [u for u in angels if label in u['angel_label'].split(',')]
    if cid:
        angels = [u for u in angels if any(str(c.get('cid')) == cid for c in u['classlist'])]
    if param(q, 'isred') == '1':
        angels = sorted((u for u in angels if u['is_service'] == 1), key=ORDERS_OF_ANGELS['1'])
    elif param(q, 'ordertype') in ORDERS_OF_ANGELS:
        angels = sorted(angels, key=ORDERS_OF_ANGELS[param(q, 'ordertype')])
    else:
        angels = sorted(angels, key=ORDERS_OF_ANGELS['3'])
    pageindex = int(param(q, 'pageindex') or 1)
    page = angels[(pageindex - 1) * ANGELS_PAGE:pageindex * ANGELS_PAGE]
    return ok(list=[angel_item(u, viewer_of(q)) for u in page], pageindex=pageindex, count=len(angels))


@model('ads', 'angelbanner')
def angelbanner(q):
    return ok(list=DATA['banners']['angelbanner'])


@model('ads', 'askbanner')
def askbanner(q):
    return ok(list=DATA['banners']['askbanner'])


@model('category', 'list')
def category_list(q):
    """pid=-1: every category with its sub-categories; pid=<id>: the sub-categories of one."""
    pid = param(q, 'pid')
    if pid == '-1':
        return ok(list=DATA['categories'])
    found = [c for c in DATA['categories'] if str(c['id']) == pid]
    if not found:
        raise Fail(404, '分类不存在')
    return ok(list=found[0]['sub'])


# ----------------------------------------------------------------------------------------------
# paid chat
# ----------------------------------------------------------------------------------------------

def remaining(chat):
    if chat['started'] is None:
        return chat['times']
    return max(0, chat['times'] - int(time.time() - chat['started']))


def chat_between(a, b):
    """The newest paid chat between two users, whichever of them bought it."""
    found = [c for c in CHATS.values() if {c['userid'], c['angelid']} == {a['userid'], b['userid']}]
    return found[-1] if found else None


def own_chat(q, user):
    chat = CHATS.get(param(q, 'chat_id'))
    if chat is None or user['userid'] not in (chat['userid'], chat['angelid']):
        raise Fail(404, '会话不存在')
    return chat


@model('chat', 'startchat')
def startchat(q):
    user = current_user(q)
    peer = user_by(q)
    if peer is None:
        raise Fail(404, '用户不存在')
    chat = chat_between(user, peer)
    left = remaining(chat) if chat else 0
    got_red = chat is None or chat['userid'] != user['userid'] or chat['red_opened']
    return ok(nickname=peer['nickname'], headimg=peer['headimg'], chat_id=chat['chatid'] if chat else '',
              times=left, angel_hello=peer['angel_hello'],
              istiming='1' if chat and chat['started'] is not None and left > 0 else '0',
              userid=peer['userid'], is_getred='1' if got_red else '0',
              isfriend=1 if peer['userid'] in user['following'] else 0, is_service=str(peer['is_service']),
              user_is_angel=str(peer['is_angel']))


@model('chat', 'starttiming')
def starttiming(q):
    chat = own_chat(q, current_user(q))
    if chat['started'] is None:
        chat['started'] = time.time()
    return ok(times=remaining(chat))


@model('comments', 'add')
def comments_add(q):
    user = current_user(q)
    angel = USERS.get(param(q, 'angel_id'))
    if angel is None or angel is user:
        raise Fail(400, '不能评价该用户')
    try:
        star = float(param(q, 'star'))
    except ValueError:
        raise Fail(400, '请选择评分')
    COMMENTS.append({'id': next_id(COMMENTS), 'userid': user['userid'], 'angel_id': angel['userid'],
                     'chat_id': param(q, 'send_id'), 'star': star, 'desc': param(q, 'desc'), 'add_time': now()})
    return ok()


def red_envelope(q, user):
    """The operator's red envelope that comes with each paid chat, for its buyer to open once."""
    chat = own_chat(q, user)
    if chat['userid'] != user['userid'] or chat['red_opened']:
        raise Fail(400, '没有红包')
    return chat


@model('user', 'getredenvelope')
def getredenvelope(q):
    red_envelope(q, current_user(q))
    return ok()


@model('user', 'openredenvelope')
def openredenvelope(q):
    user = current_user(q)
    chat = red_envelope(q, user)
    chat['red_opened'] = True
    earn(user, DATA['red_envelope'], '红包', pot='system')
    return ok(coin=DATA['red_envelope'])


@model('user', 'isservice')
def isservice(q):
    """The angel takes orders (1) or not (0)."""
    user = current_user(q)
    if param(q, 'is_service') not in ('0', '1'):
        raise Fail(400, '参数错误')
    user['is_service'] = int(param(q, 'is_service'))
    return ok()


@model('user', 'classedit')
def classedit(q):
    """The user's sub-categories of skill, one to three."""
    user = current_user(q)
    cids = [c for c in param(q, 'cids').split(',') if c]
    known = {str(sub['id']) for c in DATA['categories'] for sub in c['sub']}
    if not 1 <= len(cids) <= 3 or not set(cids) <= known:
        raise Fail(400, '请选择1到3个分类')
    user['classlist'] = [{'cid': c} for c in cids]
    return ok()


def user_by(q):
    """The user that a request names by userid or by chat name (uname)."""
    if param(q, 'uname'):
        found = [u for u in USERS.values() if u['uname'] == param(q, 'uname')]
        return found[0] if found else None
    return USERS.get(param(q, 'userid'))


# ----------------------------------------------------------------------------------------------
# services and reviews
# ----------------------------------------------------------------------------------------------

def service_row(service):
    return {k: service[k] for k in ('id', 'title', 'detail', 'coin', 'unit', 'times', 'status', 'msg', 'addtime')}


@model('user', 'getmyprice')
def getmyprice(q):
    user = current_user(q)
    return ok(list=[service_row(s) for s in SERVICES if s['userid'] == user['userid']])


@model('user', 'getangelprice')
def getangelprice(q):
    angel = user_by(q)
    if angel is None:
        raise Fail(404, '用户不存在')
    return ok(list=[service_row(s) for s in SERVICES if s['userid'] == angel['userid'] and s['status'] == 1])


@model('user', 'managemyprice')
def managemyprice(q):
    """Adds a service, or edits the user's service named by id. The app prices per count minutes.
    The operator's review of a service passes at once here."""
    user = current_user(q)
    title = required(q, 'title', '请填写服务标题')
    detail = required(q, 'detail', '请填写服务介绍')
    try:
        coin = float(param(q, 'coin'))
        count = int(param(q, 'count') or 10)
    except ValueError:
        raise Fail(400, '价格不正确')
    if coin <= 0 or count <= 0:
        raise Fail(400, '价格不正确')
    if param(q, 'id'):
        found = [s for s in SERVICES if s['id'] == param(q, 'id') and s['userid'] == user['userid']]
        if not found:
            raise Fail(404, '服务不存在')
        service = found[0]
    else:
        service = {'id': str(next_id([{'id': int(s['id'])} for s in SERVICES])), 'userid': user['userid'],
                   'addtime': now()}
        SERVICES.append(service)
    service.update(title=title, detail=detail, coin=str(money(coin)), unit='%d分钟' % count,
                   times=str(count * 60), status=1, msg='')
    return ok(id=service['id'])


@model('user', 'delmyprice')
def delmyprice(q):
    user = current_user(q)
    found = [s for s in SERVICES if s['id'] == param(q, 'id') and s['userid'] == user['userid']]
    if not found:
        raise Fail(404, '服务不存在')
    SERVICES.remove(found[0])
    return ok()


@model('comments', 'getlist')
def comments_getlist(q):
    ps, pageindex = int(param(q, 'ps') or 5), int(param(q, 'pageindex') or 1)
    rows = [c for c in reversed(COMMENTS) if c['angel_id'] == param(q, 'userid')]
    page = [{'star': c['star'], 'desc': c['desc'], 'nickname': USERS[c['userid']]['nickname'],
             'headimg': USERS[c['userid']]['headimg'], 'add_time': c['add_time']}
            for c in rows[(pageindex - 1) * ps:pageindex * ps]]
    return ok(list=page, pageindex=pageindex)


@model('reports', 'add')
def reports_add(q):
    user = current_user(q)
    desc = required(q, 'desc', '请选择举报内容')
    REPORTS.append({'id': next_id(REPORTS), 'userid': user['userid'], 'angel_id': param(q, 'angel_id'),
                    'infotype': param(q, 'infotype'), 'desc': desc, 'msg_list': param(q, 'msg_list'),
                    'bar_id': param(q, 'bar_id'), 'add_time': now()})
    return ok()


# ----------------------------------------------------------------------------------------------
# questions and answers
# ----------------------------------------------------------------------------------------------

def full_url(key):
    return key if key.startswith('http') else CDN_ROOT + key


def threads_of(question):
    """The first message of each answerer's thread on a question, oldest first."""
    return [m for m in ANSWERS if m['ask_id'] == question['ask_id'] and m['id'] == m['comm_id']]


def question_of(q, user=None):
    question = QUESTIONS.get(int(param(q, 'ask_id') or 0))
    if question is None:
        raise Fail(404, '问题不存在')
    if user is not None and question['userid'] != user['userid']:
        raise Fail(403, '只有提问者可以这样做')
    return question


def question_row(question, viewer):
    """A question as the app's lists and detail pages read it, for viewer (or nobody)."""
    asker = USERS[question['userid']]
    me = viewer['userid'] if viewer else None
    return {'ask_id': question['ask_id'], 'userid': int(asker['userid']), 'nickname': asker['nickname'],
            'headimg': asker['headimg'], 'is_privacy': question['is_privacy'], 'content': question['content'],
            'add_time': question['add_time'], 'coin': question['coin'], 'labellist': question['labels'],
            'photolist': question['photolist'], 'replycount': len(threads_of(question)),
            'goodcount': len(question['anwei']), 'is_anwei': 1 if me in question['anwei'] else 0,
            'is_end': question['is_end'], 'sound': question['sound'],
            'is_huida': 1 if any(t['answerer'] == me for t in threads_of(question)) else 0}


@model('ask', 'addask')
def addask(q):
    """Posts a question and pushes it to the angels who take orders, the most helpful first."""
    q = decoded(q, 'content', 'photolist')
    user = current_user(q)
    content = required(q, 'content', '输入的内容为空')
    coin = int(param(q, 'coin') or 0)
    if coin < 0 or coin > balance(user):
        raise Fail(400, '悬赏金额超过了您的余额')
    ask_id = max(QUESTIONS, default=0) + 1
    subs = [sub['title'] for c in DATA['categories'] for sub in c['sub']]
    angels = sorted((u for u in USERS.values() if u['is_angel'] == 1 and u['is_service'] == 1 and u is not user),
                    key=ORDERS_OF_ANGELS['1'])[:5]
    QUESTIONS[ask_id] = {'ask_id': ask_id, 'userid': user['userid'], 'content': content, 'coin': coin,
                         'is_privacy': int(param(q, 'is_privacy') or 0), 'sound': param(q, 'sound'),
                         'photolist': [full_url(k) for k in param(q, 'photolist').split(',') if k],
                         'labels': [t for t in subs if t in content], 'add_time': now(), 'is_end': 0,
                         'anwei': set(), 'pushed': [a['userid'] for a in angels]}
    return ok(ask_id=ask_id, tousercount=len(angels), labels=QUESTIONS[ask_id]['labels'],
              userlist=[{'userid': a['userid'], 'headimg': a['headimg']} for a in angels])


@model('ask', 'view')
def ask_view(q):
    question, viewer = question_of(q), viewer_of(q)
    if viewer:
        VIEWERS[question['ask_id']] = viewer['userid']
    return ok(info=question_row(question, viewer))


@model('ask', 'relist')
def relist(q):
    """The answers of a question: the first message of each answerer's thread."""
    question = question_of(q)
    ps, pageindex = int(param(q, 'ps') or 10), int(param(q, 'pageindex') or 1)
    rows = [{'id': t['id'], 'userid': int(t['answerer']), 'nickname': USERS[t['answerer']]['nickname'],
             'headimg': USERS[t['answerer']]['headimg'], 'content': t['content'], 'add_time': t['add_time'],
             'is_adopt': 1 if t['adopted'] else 0} for t in threads_of(question)]
    return ok(list=rows[(pageindex - 1) * ps:pageindex * ps], pageindex=pageindex)


@model('ask', 'realllist')
def realllist(q):
    """The thread of one answerer (userid) on a question, oldest first.

    A thread is the asker with one answerer. The room of a 追问 notice names the asker, who has no
    thread of their own; it is then the caller's thread. This request carries no auth_token, so the
    caller is the one who asked for the question's view just before, as that room does."""
    question = question_of(q)
    userid = param(q, 'userid')
    if userid == question['userid']:
        caller = viewer_of(q)
        userid = caller['userid'] if caller else VIEWERS.get(question['ask_id'], userid)
    thread = [t for t in threads_of(question) if t['answerer'] == userid]
    ps, pageindex = int(param(q, 'ps') or 50), int(param(q, 'pageindex') or 1)
    rows = [{'id': m['id'], 'userid': int(m['userid']), 'headimg': USERS[m['userid']]['headimg'],
             'content': m['content'], 'sound': m['sound'], 'imgUrl': '', 'imgurl': ''}
            for m in ANSWERS if thread and m['comm_id'] == thread[0]['id']]
    return ok(list=rows[(pageindex - 1) * ps:pageindex * ps], pageindex=pageindex)


@model('ask', 'addcomment')
def addcomment(q):
    """infotype 1 starts the sender's answer thread, 3 adds to a thread (asker or answerer), 2 cares."""
    q = decoded(q, 'content')
    user = current_user(q)
    question = question_of(q)
    infotype = param(q, 'infotype')
    if infotype == '2':
        question['anwei'].add(user['userid'])
        return ok()
    content = required(q, 'content', '内容不能为空')
    if param(q, 'comm_id'):
        first = [m for m in ANSWERS if m['id'] == int(param(q, 'comm_id')) and m['ask_id'] == question['ask_id']]
        if not first or user['userid'] not in (first[0]['answerer'], question['userid']):
            raise Fail(403, '不能回复这个对话')
        answerer = first[0]['answerer']
    else:
        if user['userid'] == question['userid']:
            raise Fail(400, '不能回答自己的问题')
        own = [t for t in threads_of(question) if t['answerer'] == user['userid']]
        if own:
            first = own
            answerer = user['userid']
        else:
            first, answerer = None, user['userid']
    message = {'id': next_id(ANSWERS), 'ask_id': question['ask_id'], 'userid': user['userid'], 'answerer': answerer,
               'content': content, 'sound': param(q, 'sound'), 'add_time': now(), 'adopted': False}
    message['comm_id'] = first[0]['id'] if first else message['id']
    ANSWERS.append(message)
    if user['userid'] == answerer:
        notify(question['userid'], user, question, '回答了你的问题', content)
    else:
        notify(answerer, user, question, '追问了你', content)
    return ok(comm_id=message['comm_id'])


def notify(userid, sender, question, subtitle, content):
    NOTICES.append({'id': next_id(NOTICES), 'to': userid, 'title': question['content'], 'subtitle': subtitle,
                    'form_userid': int(sender['userid']), 'form_nickname': sender['nickname'],
                    'form_headimg': sender['headimg'], 'ask_id': question['ask_id'], 'content': content,
                    'add_time': now(), 'is_privacy': question['is_privacy'] if sender['userid'] == question['userid'] else 0,
                    'is_read': 0})


@model('ask', 'adoptall')
def adoptall(q):
    """The asker adopts the answers whose ids are given; the bounty is shared among their answerers."""
    user = current_user(q)
    question = question_of(q, user)
    ids = {int(i) for i in param(q, 'ids').split(',') if i}
    picked = [t for t in threads_of(question) if t['id'] in ids]
    if not picked:
        raise Fail(400, '请选择要采纳的回答')
    if question['is_end']:
        raise Fail(400, '问题已经结束')
    if question['coin']:
        spend(user, question['coin'], '悬赏采纳')
        for thread in picked:
            earn(USERS[thread['answerer']], question['coin'] / len(picked), '回答被采纳')
    for thread in picked:
        thread['adopted'] = True
        notify(thread['answerer'], user, question, '采纳了你的答案', thread['content'])
    question['is_end'] = 1
    return ok()


@model('ask', 'editcoin')
def editcoin(q):
    user = current_user(q)
    question = question_of(q, user)
    coin = int(param(q, 'coin') or 0)
    if coin <= question['coin'] or coin > balance(user):
        raise Fail(400, '悬赏金额不正确')
    question['coin'] = coin
    return ok()


@model('ask', 'delask')
def delask(q):
    question = question_of(q, current_user(q))
    del QUESTIONS[question['ask_id']]
    return ok()


@model('ask', 'userlist')
def userlist(q):
    """The questions of a user (userid), newest first."""
    ps, pageindex = int(param(q, 'ps') or 10), int(param(q, 'pageindex') or 1)
    rows = [{'ask_id': x['ask_id'], 'content': x['content'], 'is_end': x['is_end'], 'add_time': x['add_time']}
            for x in sorted(QUESTIONS.values(), key=lambda x: -x['ask_id']) if x['userid'] == param(q, 'userid')]
    return ok(list=rows[(pageindex - 1) * ps:pageindex * ps], pageindex=pageindex)


@model('ask', 'list')
def ask_list(q):
    """The question feed: order=top the most cared for and answered, order=new the newest; cid a category."""
    viewer = viewer_of(q)
    questions = list(QUESTIONS.values())
    if param(q, 'cid'):
        subs = {sub['title'] for c in DATA['categories'] if str(c['id']) == param(q, 'cid') for sub in c['sub']}
        questions = [x for x in questions if subs & set(x['labels'])]
    if param(q, 'key'):
        questions = [x for x in questions if param(q, 'key') in x['content']]
    if param(q, 'order') == 'top':
        questions.sort(key=lambda x: (-(len(x['anwei']) + len(threads_of(x))), -x['ask_id']))
    else:
        questions.sort(key=lambda x: -x['ask_id'])
    ps, pageindex = int(param(q, 'ps') or 10), int(param(q, 'pageindex') or 1)
    return ok(list=[question_row(x, viewer) for x in questions[(pageindex - 1) * ps:pageindex * ps]],
              pageindex=pageindex)


@model('ask', 'userrelist')
def userrelist(q):
    """The answers of a user (userid), newest first, with the question each answers."""
    ps, pageindex = int(param(q, 'ps') or 10), int(param(q, 'pageindex') or 1)
    rows = [{'id': t['id'], 'ask_id': t['ask_id'], 'askcontent': QUESTIONS[t['ask_id']]['content'],
             'content': t['content'], 'add_time': t['add_time']}
            for t in reversed(ANSWERS) if t['id'] == t['comm_id'] and t['answerer'] == param(q, 'userid')
            and t['ask_id'] in QUESTIONS]
    return ok(list=rows[(pageindex - 1) * ps:pageindex * ps], pageindex=pageindex)


@model('ask', 'delcomment')
def delcomment(q):
    """Deletes the user's answer thread (comm_id) on a question."""
    user = current_user(q)
    found = [t for t in ANSWERS if t['id'] == int(param(q, 'comm_id') or 0) and t['id'] == t['comm_id']]
    if not found or found[0]['answerer'] != user['userid']:
        raise Fail(404, '回答不存在')
    ANSWERS[:] = [m for m in ANSWERS if m['comm_id'] != found[0]['id']]
    return ok()


@model('user', 'delfav')
def delfav(q):
    user = current_user(q)
    if int(param(q, 'id') or 0) not in user['favs']:
        raise Fail(404, '没有收藏这个问题')
    user['favs'].remove(int(param(q, 'id')))
    return ok()


@model('notice', 'list_all')
def list_all(q):
    """The user's notices, newest first."""
    user = current_user(q)
    ps, pageindex = int(param(q, 'ps') or 10), int(param(q, 'pageindex') or 1)
    rows = [n for n in reversed(NOTICES) if n['to'] == user['userid']]
    return ok(list=rows[(pageindex - 1) * ps:pageindex * ps], pageindex=pageindex)


@model('user', 'getfav')
def getfav(q):
    """The questions the user keeps, the newest kept first."""
    user = current_user(q)
    ps, pageindex = int(param(q, 'ps') or 10), int(param(q, 'pageindex') or 1)
    rows = [question_row(QUESTIONS[a], user) for a in reversed(user['favs']) if a in QUESTIONS]
    return ok(list=rows[(pageindex - 1) * ps:pageindex * ps], pageindex=pageindex)


@model('user', 'addfav')
def addfav(q):
    user = current_user(q)
    question = question_of({'ask_id': param(q, 'id')})
    if question['ask_id'] in user['favs']:
        raise Fail(400, '已经收藏过了')
    user['favs'].append(question['ask_id'])
    return ok()


# ----------------------------------------------------------------------------------------------
# wallet
# ----------------------------------------------------------------------------------------------

@model('user', 'getcoinlist')
def getcoinlist(q):
    user = current_user(q)
    ps, pageindex = int(param(q, 'ps') or 10), int(param(q, 'pageindex') or 1)
    rows = [r for r in reversed(RECORDS) if r['userid'] == user['userid']]
    return ok(list=rows[(pageindex - 1) * ps:pageindex * ps], pageindex=pageindex)


@model('user', 'getcoin')
def getcoin(q):
    user = current_user(q)
    pots = user['pots']
    return ok(coin=balance(user), system=money(pots['system']), buy=money(pots['buy']),
              ketixian=money(pots['earned']))


def new_order(user, coin, channel):
    orderid = 'JJ%s%04d' % (time.strftime('%Y%m%d%H%M%S'), len(ORDERS) + 1)
    ORDERS[orderid] = {'orderid': orderid, 'userid': user['userid'], 'coin': coin, 'channel': channel,
                       'status': 1}
    return orderid


@model('user', 'savecoinlog')
def savecoinlog(q):
    user = current_user(q)
    act = param(q, 'act')
    if act == '2':
        coin = amount_of(q, 0.01, '购买金额不正确')
        angel = USERS.get(param(q, 'buy_uid'))
        if angel is None or angel is user:
            raise Fail(400, '天使不存在')
        spend(user, coin, '购买%s的聊天时间' % angel['nickname'])
        earn(angel, coin, '%s购买了聊天时间' % user['nickname'])
        chatid = str(len(CHATS) + 1)
        CHATS[chatid] = {'chatid': chatid, 'userid': user['userid'], 'angelid': angel['userid'],
                         'times': int(float(param(q, 'times') or 0)), 'started': None, 'red_opened': False}
        return ok(chatid=chatid)
    if act == '3':
        return ok(orderid=new_order(user, int(amount_of(q, 1, '充值金额最少为1元')), 'alipay'))
    if act == '4':
        coin = amount_of(q, 10, '提现金额最少为10元')
        if not param(q, 'alipay_email').strip() or not param(q, 'alipay_name').strip():
            raise Fail(400, '请填写支付宝账号和姓名')
        if coin > user['pots']['earned']:
            raise Fail(400, '可提现金额不足')
        user['pots']['earned'] -= coin
        record(user, '提现到支付宝%s' % param(q, 'alipay_email'), coin, False)
        return ok()
    raise Fail(400, '不支持的操作')


@model('user', 'wxpay')
def wxpay(q):
    user = current_user(q)
    orderid = new_order(user, int(amount_of(q, 1, '充值金额最少为1元')), 'weixin')
    reply = {'appid': 'YOUR_WX_APP_ID', 'partnerid': 'YOUR_WX_PARTNER', 'prepayid': 'wx' + secrets.token_hex(12),
             'noncestr': secrets.token_hex(16), 'timestamp': str(int(time.time())), 'package': 'Sign=WXPay'}
    signed = '&'.join('%s=%s' % (k, reply[k]) for k in sorted(reply)) + '&key=' + SERVER_KEY
    reply['sign'] = hashlib.md5(signed.encode('utf-8')).hexdigest().upper()
    return ok(orderid=orderid, **reply)


@model('user', 'getorderstatus')
def getorderstatus(q):
    user = current_user(q)
    order = ORDERS.get(param(q, 'orderid'))
    if order is None or order['userid'] != user['userid']:
        raise Fail(404, '订单不存在')
    if order['status'] != 2:
        return ok(status=order['status'], errmsg='订单尚未支付')
    return ok(status=2, coin=balance(user))


@model('pay', 'paynotify')
def paynotify(q):
    """The payment provider's notice that an order was paid: the order's coins are credited."""
    order = ORDERS.get(param(q, 'out_trade_no'))
    if order is None:
        raise Fail(404, '订单不存在')
    if param(q, 'trade_status') != 'TRADE_SUCCESS' or float(param(q, 'total_fee') or 0) != order['coin']:
        raise Fail(400, '支付信息不符')
    if order['status'] != 2:
        order['status'] = 2
        earn(USERS[order['userid']], order['coin'], '充值', pot='buy')
    return ok()


# ----------------------------------------------------------------------------------------------
# chat server
# ----------------------------------------------------------------------------------------------

def chat_login(q):
    if CHAT_ACCOUNTS.get(param(q, 'user')) != param(q, 'password') or not param(q, 'password'):
        return {'errcode': 204, 'errmsg': 'invalid user or password'}
    token = secrets.token_hex(16)
    CHAT_TOKENS[token] = param(q, 'user')
    return ok(token=token)


def chat_user(q):
    user = CHAT_TOKENS.get(param(q, 'token'))
    if user is None:
        raise Fail(401, 'not logged in')
    return user


def chat_send(q):
    """Takes a text message with its string attributes (a JSON object) from the logged-in user."""
    sender = chat_user(q)
    if param(q, 'to') not in CHAT_ACCOUNTS:
        raise Fail(404, 'no such user')
    attributes = json.loads(param(q, 'attrs') or '{}')
    CHAT_MESSAGES.append({'seq': len(CHAT_MESSAGES) + 1, 'msgid': required(q, 'msgid', 'no msgid'),
                          'from': sender, 'to': param(q, 'to'), 'body': param(q, 'body'),
                          'attrs': attributes, 'time': int(time.time() * 1000)})
    return ok(seq=len(CHAT_MESSAGES))


def chat_fetch(q):
    """The messages to or from the logged-in user after the sequence number given."""
    user = chat_user(q)
    after = int(param(q, 'after') or 0)
    return ok(list=[m for m in CHAT_MESSAGES if m['seq'] > after and user in (m['from'], m['to'])])


CHAT_CALLS = {'/login': chat_login, '/send': chat_send, '/fetch': chat_fetch}


# ----------------------------------------------------------------------------------------------
# HTTP
# ----------------------------------------------------------------------------------------------

def fixed_file(key):
    path = os.path.normpath(os.path.join(HERE, 'files', key))
    if path.startswith(os.path.join(HERE, 'files') + os.sep) and os.path.isfile(path):
        with open(path, 'rb') as f:
            return 'image/png', f.read()
    return None


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'

    def log_message(self, fmt, *args):
        if os.environ.get('SERVER_LOG'):
            super().log_message(fmt, *args)

    def target(self):
        parts = urlsplit(self.path)
        host = parts.hostname or (self.headers.get('Host') or '').split(':')[0]
        return host, parts.path, parts.query

    def body(self):
        length = int(self.headers.get('Content-Length') or 0)
        return self.rfile.read(length) if length else b''

    def send(self, status, content_type, data):
        self.send_response(status)
        self.send_header('Content-Type', content_type)
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def send_json(self, reply):
        self.send(200, 'application/json; charset=utf-8', json.dumps(reply, ensure_ascii=False).encode('utf-8'))

    def do_GET(self):
        self.handle_request(b'')

    def do_POST(self):
        self.handle_request(self.body())

    def do_PUT(self):
        host, path, _ = self.target()
        data = self.body()
        if host != CDN_HOST:
            self.send(404, 'text/plain', b'not found')
            return
        with LOCK:
            FILES[path.lstrip('/')] = (self.headers.get('Content-Type') or 'application/octet-stream', data)
        self.send(200, 'text/plain', b'')

    def handle_request(self, body):
        host, path, query = self.target()
        q = {k: v[0] for k, v in parse_qs(query, keep_blank_values=True).items()}
        if body and 'form' in (self.headers.get('Content-Type') or ''):
            q.update({k: v[0] for k, v in parse_qs(body.decode('utf-8'), keep_blank_values=True).items()})
        if host == CDN_HOST:
            key = path.lstrip('/')
            with LOCK:
                stored = FILES.get(key) or fixed_file(key)
            if stored is None:
                self.send(404, 'text/plain', b'not found')
            else:
                self.send(200, stored[0], stored[1])
            return
        if host == IM_HOST and path in CHAT_CALLS:
            try:
                with LOCK:
                    reply = CHAT_CALLS[path](q)
            except Fail as e:
                reply = {'errcode': e.errcode, 'errmsg': e.errmsg}
            self.send_json(reply)
            return
        if host != API_HOST or not path.startswith('/api/v3/'):
            self.send(404, 'text/plain', b'not found')
            return
        group = path[len('/api/v3/'):].strip('/')
        handler = MODELS.get((group, param(q, 'model')))
        if handler is None:
            self.send_json({'errcode': 404, 'errmsg': 'unknown model %s/%s' % (group, param(q, 'model'))})
            return
        try:
            with LOCK:
                reply = handler(q)
        except Fail as e:
            reply = {'errcode': e.errcode, 'errmsg': e.errmsg}
        self.send_json(reply)


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument('--port', type=int, default=18765)
    args = parser.parse_args()
    server = ThreadingHTTPServer(('127.0.0.1', args.port), Handler)
    print('stand-in server on 127.0.0.1:%d' % args.port, flush=True)
    server.serve_forever()


if __name__ == '__main__':
    sys.exit(main())
