#!/bin/bash
# Stand-in for the SCME server's host: starts Debian's OpenSSH server on 127.0.0.1 port 22 with an
# account named after the PTS id (password and key login), installs the stand-in SCME programs
# (scme_user, idecmd) in the account's SCMEPATH, and writes the settings a project points at to
# $SCME_STATE/scme.properties. Run as root; running it again keeps the store and restarts nothing
# that already runs.
set -e
here=$(cd "$(dirname "$0")" && pwd)
STATE=${SCME_STATE:-/tmp/scme-host}
PTSID=${SCME_PTSID:-scmedev}
PASSWORD=${SCME_PASSWORD:-scme-secret}
PASSPHRASE=${SCME_PASSPHRASE:-scme-phrase}

if [ ! -x /usr/sbin/sshd ] || [ ! -x /usr/bin/python3 ]; then
  apt-get update -qq && apt-get install -y -qq openssh-server python3 >/dev/null
fi
id "$PTSID" >/dev/null 2>&1 || useradd -m -s /bin/bash "$PTSID"
echo "$PTSID:$PASSWORD" | chpasswd
home=$(getent passwd "$PTSID" | cut -d: -f6)
SCMEPATH=$home/scme
WORKSPACE=$home/ws
install -d -o "$PTSID" "$SCMEPATH" "$SCMEPATH/bin" "$WORKSPACE"
install -o "$PTSID" -m 755 "$here/scme_user" "$here/idecmd" "$SCMEPATH/bin/"
install -o "$PTSID" -m 644 "$here/scme_store.py" "$SCMEPATH/bin/"
install -o "$PTSID" -m 644 "$here/products.txt" "$SCMEPATH/"

mkdir -p "$STATE"
if [ ! -f "$STATE/id_rsa" ]; then
  ssh-keygen -q -t rsa -b 2048 -m PEM -N "$PASSPHRASE" -f "$STATE/id_rsa"
fi
install -d -o "$PTSID" -m 700 "$home/.ssh"
install -o "$PTSID" -m 600 "$STATE/id_rsa.pub" "$home/.ssh/authorized_keys"

ssh-keygen -A >/dev/null
mkdir -p /run/sshd
if ! (exec 3<>/dev/tcp/127.0.0.1/22) 2>/dev/null; then
  /usr/sbin/sshd -o ListenAddress=127.0.0.1 -o Port=22 -o PasswordAuthentication=yes -o UsePAM=yes
  for i in $(seq 50); do (exec 3<>/dev/tcp/127.0.0.1/22) 2>/dev/null && break; sleep 0.1; done
fi

cat > "$STATE/scme.properties" <<PROPS
host=localhost
ptsid=$PTSID
password=$PASSWORD
keyfile=$STATE/id_rsa
passphrase=$PASSPHRASE
scmepath=$SCMEPATH
workspace=$WORKSPACE
PROPS
cat "$STATE/scme.properties"
